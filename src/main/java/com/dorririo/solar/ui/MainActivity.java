/*
 * Drives the main screen of a plant monitor: a ViewFlipper with five pages (home summary, chart,
 * error list, map, about), switched by a row of tab buttons. Data comes from OmnikUtil calls run
 * in AsyncTasks, using the username, stationID and token read from the launching Intent, and each
 * task's onPostExecute writes into the views on the UI thread. The chart page keeps a date (mYear,
 * mMonth, mDay) and a period choice, and every change of either goes through updateDateDisplay.
 * That method relabels the date, picks which of ten pager WebViews shows the result and starts a
 * fresh GraphAsyncTask. A Handler reloads the home data and the chart every
 * Config.REFRESH_INTERVAL between onResume and onPause, and a shared ActivityStack decides which
 * screens the back key and the title buttons close.
 */
package com.dorririo.solar.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.afore.solar.ui.R;
import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMap.OnMarkerDragListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dorririo.solar.adapter.AboutListViewAdapter;
import com.dorririo.solar.adapter.ErrorListAdapter;
import com.dorririo.solar.adapter.HomeListViewAdapter;
import com.dorririo.solar.bean.Data;
import com.dorririo.solar.bean.Error;
import com.dorririo.solar.bean.Graph;
import com.dorririo.solar.bean.Graphs;
import com.dorririo.solar.bean.PlantErrors;
import com.dorririo.solar.bean.Station;
import com.dorririo.solar.config.Config;
import com.dorririo.solar.util.OmnikUtil;
import com.dorririo.solar.util.ShowDialogHandler;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

/**
 * Implements the click, touch, radio, map, info window and list scroll callbacks itself, so every
 * listener registered in init is this activity, and it dispatches by view id.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends Activity implements OnClickListener,OnTouchListener,OnCheckedChangeListener,
	OnMarkerClickListener, OnInfoWindowClickListener, OnMarkerDragListener, OnMapLoadedListener,
	AMap.InfoWindowAdapter,AbsListView.OnScrollListener {
	/**
	 * What codes for postHandler, one for the home refresh and one for the chart refresh; both are
	 * delayed by Config.REFRESH_INTERVAL and re-post themselves from handleMessage.
	 */
	private static final int HOME_POST=0;
	private static final int GRAPH_POST=1;
	/**
	 * Horizontal distance in pixels that a fling must cover in MyGestureListener to count as a
	 * date step; a shorter fling returns false.
	 */
	private static final int FLING_MIN_DISTANCE = 100;

	/**
	 * Values of currentCheckedRadio, deciding which Calendar field getPreorNextDate steps and
	 * which pattern updateDateDisplay shows; the total choice sets it to -1, which matches none of
	 * them.
	 */
	private final static int RADIO_DAY=0;
	private final static int RADIO_MONTH=1;
	private final static int RADIO_YEAR=2;

	private TextView tv_title,tv_home_name,tv_home_unit,tv_home_unit1,tv_home_etoday,tv_home_etotal,tv_home_power,tv_datePower;
	private TextView tv_home_today_0,tv_home_today_1,tv_home_today_2,tv_home_today_3,tv_home_today_4,tv_home_today_5,tv_home_today_6;
	private TextView tv_home_total_0,tv_home_total_1,tv_home_total_2,tv_home_total_3,tv_home_total_4,tv_home_total_5,tv_home_total_6;
	/**
	 * Seven digit slots that HomeAsyncTask fills right to left, slot 0 being the rightmost
	 * character; init fills the arrays from the numbered views.
	 */
	private TextView[] todaysIncome=new TextView[7];
	private TextView[] totalIncome=new TextView[7];
	private ImageView iv_home_power;
	private Button btn_home,btn_curve,btn_error,btn_map,btn_about,btn_logout,btn_back;
	private View aboutRate;
	private ViewFlipper flipper;
	private ShowDialogHandler handler;
	private Handler postHandler;
	private HomeListViewAdapter homeListAdapter;
	private ListView home_subListView,aboutListView;
	private HorizontalPager graphPager;
	private WebView currentWebView;
	private SegmentedRadioGroup mDateRadioGroup;
	private LinearLayout mDateLayout,layout_curve_loading;
	private ImageView iv_pre,iv_next;
	private ListView mErrorListView;
	private LinearLayout mListLoadingLayout;
	
	private TextView tv_date;

	private ErrorListAdapter errorListAdapter;
	private Drawable drawable_home, drawable_home_pressed,drawable_curve,drawable_curve_pressed,
	drawable_error,drawable_error_pressed,drawable_map,drawable_map_pressed,drawable_about,drawable_about_pressed;

	private String username,stationID,name,token,timeZone,country,province,city,street,pic,unit;
	private int currentCheckedRadio;

	/**
	 * Eighteen gauge images, index 0 to 17, picked in HomeAsyncTask from the ratio of current
	 * power to capacity; the computed index is capped at 17.
	 */
	private static int[] circleArray={
		R.drawable.circle0,
		R.drawable.circle1,
		R.drawable.circle2,
		R.drawable.circle3,
		R.drawable.circle4,
		R.drawable.circle5,
		R.drawable.circle6,
		R.drawable.circle7,
		R.drawable.circle8,
		R.drawable.circle9,
		R.drawable.circle10,
		R.drawable.circle11,
		R.drawable.circle12,
		R.drawable.circle13,
		R.drawable.circle14,
		R.drawable.circle15,
		R.drawable.circle16,
		R.drawable.circle17
	};

	/**
	 * Target number of axis labels on day and month charts, and the smallest point count a chart
	 * gets; initGraph pads shorter series with empty points up to six.
	 */
	private static final int TOTAL_COLUMN = 6;
	/**
	 * The chart request in flight, or null; getGraph cancels it before starting another, so only
	 * the newest date or period reaches a WebView.
	 */
	private GraphAsyncTask graphTask=null;

	private static final String HTML_FILE_NAME = "chart.html";

	/** 图表数据类型： 1 当天功率  2 月； 3 年； 4 总计*/
	private int type =1;
	/**
	 * Points at the view map of the chosen period; onCheckedChanged switches it together with
	 * type.
	 */
	private static HashMap<String, GraphHolder> currentCurveViewMap;
	private HashMap<String, GraphHolder> dayViewMap=new HashMap<String, GraphHolder>();
	private HashMap<String, GraphHolder> monthViewMap=new HashMap<String, GraphHolder>();
	private HashMap<String, GraphHolder> yearViewMap=new HashMap<String, GraphHolder>();
	private HashMap<String, GraphHolder> totalViewMap=new HashMap<String, GraphHolder>();

	/**
	 * Index within graphPager of the WebView showing the chart; updateDateDisplay keeps it at 9
	 * for the present period and moves it to 5 otherwise, leaving room to swipe both ways.
	 */
	private int currentPage;
	private GestureDetector detector;
	/**
	 * Next error page to request, counting from 1; 0 means the error tab has not been opened yet.
	 * ErrorAsyncTask increments it after each page arrives.
	 */
	private int page;
	/**
	 * Set by the first timer refresh and never cleared, so the waiting dialog shows only for the
	 * home load started in init.
	 */
	private boolean isAuto=false;
	/**
	 * isFirstLoad is cleared on the first visit to the chart tab; isErrorLoading blocks new error
	 * page requests while one runs, or once the list has ended.
	 */
	private boolean isFirstLoad,isErrorLoading;
	/**
	 * Keeps the chart date in step with swipes: a move to a lower screen steps the date back one
	 * period, a move to a higher screen steps it forward, and the same screen does nothing.
	 * updateDateDisplay may then jump the pager to screen 9 or 5.
	 */
	private final HorizontalPager.OnScreenSwitchListener onScreenSwitchListener =new HorizontalPager.OnScreenSwitchListener() {

		@Override
		public void onScreenSwitched(int screen) {
			if (screen < currentPage) {
				currentWebView = (WebView) graphPager.getChildAt(screen);
				currentPage = screen;
				getPreorNextDate(-1);
				updateDateDisplay();
			} else if (screen > currentPage) {
				currentWebView = (WebView) graphPager.getChildAt(screen);
				currentPage = screen;
				getPreorNextDate(1);
				updateDateDisplay();
			}
		}
	};

	/**
	 * Id passed to showDialog from the date label; onCreateDialog builds a DatePickerDialog
	 * whatever the id.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private int mYear;
	private int mMonth;
	private int mDay;
	/**日期选择事件监听*/
	private DatePickerDialog.OnDateSetListener mDateSetListener =new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picker reports a zero-based month, the same form Calendar.MONTH and formatDate
			// use, so it is stored unchanged before the chart reloads.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	private View popView;
	private GeoPoint cityLocPoint;
	private AMap aMap;
	private MapView mMapView;
	/**
	 * True once a marker has been placed; it stays false after a failed location request, so the
	 * next visit to the map tab asks again.
	 */
	private boolean isMapInit;
	private MarkerOptions markerOption;
	/**
	 * ActivityStack singleton on which onCreate pushes this screen and onDestroy removes it.
	 */
	private ActivityStack activityStack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout set
		// after it, or the window rejects the request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		 activityStack=ActivityStack.getInstance();
		    activityStack.pushActivity(this);
		init(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both refreshes start one full interval after the screen resumes rather than at once; the
		// first loads come from init.
		postHandler.sendEmptyMessageDelayed(HOME_POST, Config.REFRESH_INTERVAL);
		postHandler.sendEmptyMessageDelayed(GRAPH_POST, Config.REFRESH_INTERVAL);
		mMapView.onResume();
	}

	/**
	 * Pending refresh messages are removed so no task starts for a destroyed screen; the map view
	 * and the stack entry are released after that.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		postHandler.removeMessages(HOME_POST);
		postHandler.removeMessages(GRAPH_POST);
		mMapView.onDestroy();
		activityStack.removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press pops the stack; super.onKeyDown then handles the key
		// as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			activityStack.popActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The timed refreshes stop until onResume posts them again.
		postHandler.removeMessages(HOME_POST);
		postHandler.removeMessages(GRAPH_POST);
		mMapView.onPause();
	}

	/**
	 * Finishes whichever activity is on top of the shared stack, which need not be this one; when
	 * popActivity returns null nothing happens.
	 */
	public void finishCurrentActivity(){
	    Activity activity = activityStack.popActivity();
	    if (activity != null) activity.finish();
	}

	/**
	 * Pops and finishes activities until ActivityStack reports empty.
	 */
	public void finishAllActivity(){
	    while (!activityStack.isEmpty()) {
	      finishCurrentActivity();
	    }
	}

	/**
	 * Builds every page once, before any data arrives. It reads the session fields from the
	 * Intent, wires the title and tab buttons, inflates the five page layouts, starts the first
	 * home load and sets up the chart pager and date. It then adds the pages to the flipper in the
	 * tab order 0 to 4 that onClick relies on.
	 */
	private void init(Bundle savedInstanceState) {
		handler = new ShowDialogHandler();

		// Created before any task or timer, since onResume posts to it right after onCreate.
		postHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HOME_POST:
					isAuto=true;
					new HomeAsyncTask().execute();
					// Each message re-posts itself, giving a refresh every Config.REFRESH_INTERVAL
					// until onPause removes the pending messages.
					sendEmptyMessageDelayed(HOME_POST,Config.REFRESH_INTERVAL);
					break;
				case GRAPH_POST:
					// Reloads the chart for the current date and period; like any date change,
					// this call may also move the pager.
					updateDateDisplay();
					postHandler.sendEmptyMessageDelayed(GRAPH_POST,Config.REFRESH_INTERVAL);
					break;
				default:
					break;
				}
			}
		};

		// Every value is a string extra; timezone is later parsed with Integer.parseInt in
		// initGraph, and username, stationID and token go with every server call.
		Intent intent=getIntent();
		username=intent.getStringExtra("username");
		stationID=intent.getStringExtra("stationID");
		name=intent.getStringExtra("name");
		timeZone=intent.getStringExtra("timezone");
		token=intent.getStringExtra("token");
		country=intent.getStringExtra("country");
		province=intent.getStringExtra("province");
		city=intent.getStringExtra("city");
		street=intent.getStringExtra("street");
		pic=intent.getStringExtra("pic");
		unit=intent.getStringExtra("unit");
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(name);
		btn_logout=(Button)findViewById(R.id.btn_right);
		btn_back=(Button)findViewById(R.id.btn_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setText(R.string.btn_plant);
		btn_logout.setOnClickListener(MainActivity.this);
		btn_back.setOnClickListener(MainActivity.this);

		Resources res=getResources();
		drawable_home=res.getDrawable(R.drawable.home);
		drawable_home_pressed=res.getDrawable(R.drawable.home_pressed);
		drawable_curve=res.getDrawable(R.drawable.curve);
		drawable_curve_pressed=res.getDrawable(R.drawable.curve_pressed);
		drawable_error=res.getDrawable(R.drawable.errors);
		drawable_error_pressed=res.getDrawable(R.drawable.errors_pressed);
		drawable_map=res.getDrawable(R.drawable.map);
		drawable_map_pressed=res.getDrawable(R.drawable.map_pressed);
		drawable_about=res.getDrawable(R.drawable.about);
		drawable_about_pressed=res.getDrawable(R.drawable.about_pressed);		

		btn_home=(Button)findViewById(R.id.btn_home);
		btn_curve=(Button)findViewById(R.id.btn_curve);
		btn_error=(Button)findViewById(R.id.btn_error);
		btn_map=(Button)findViewById(R.id.btn_map);
		btn_about=(Button)findViewById(R.id.btn_about);
		btn_home.setOnClickListener(MainActivity.this);
		btn_curve.setOnClickListener(MainActivity.this);
		btn_error.setOnClickListener(MainActivity.this);
		btn_map.setOnClickListener(MainActivity.this);
		btn_about.setOnClickListener(MainActivity.this);
		// Highlights the home button to match the flipper's first child, which is shown at the end
		// of init.
		setButtonAlfa(btn_home);

		flipper=(ViewFlipper)findViewById(R.id.flipper);
		LayoutInflater inflater=getLayoutInflater();

		View homeView=inflater.inflate(R.layout.home, null);
		tv_home_name=(TextView)homeView.findViewById(R.id.tv_home_name);
		tv_home_unit=(TextView)homeView.findViewById(R.id.tv_home_unit);
		tv_home_unit1=(TextView)homeView.findViewById(R.id.tv_home_unit1);				
		tv_home_today_6=(TextView)homeView.findViewById(R.id.tv_home_today_6);
		tv_home_today_5=(TextView)homeView.findViewById(R.id.tv_home_today_5);
		tv_home_today_4=(TextView)homeView.findViewById(R.id.tv_home_today_4);
		tv_home_today_3=(TextView)homeView.findViewById(R.id.tv_home_today_3);
		tv_home_today_2=(TextView)homeView.findViewById(R.id.tv_home_today_2);
		tv_home_today_1=(TextView)homeView.findViewById(R.id.tv_home_today_1);
		tv_home_today_0=(TextView)homeView.findViewById(R.id.tv_home_today_0);
		iv_home_power=(ImageView)homeView.findViewById(R.id.iv_home_power);
		tv_home_power=(TextView)homeView.findViewById(R.id.tv_home_power);
		tv_home_total_6=(TextView)homeView.findViewById(R.id.tv_home_total_6);
		tv_home_total_5=(TextView)homeView.findViewById(R.id.tv_home_total_5);
		tv_home_total_4=(TextView)homeView.findViewById(R.id.tv_home_total_4);
		tv_home_total_3=(TextView)homeView.findViewById(R.id.tv_home_total_3);
		tv_home_total_2=(TextView)homeView.findViewById(R.id.tv_home_total_2);
		tv_home_total_1=(TextView)homeView.findViewById(R.id.tv_home_total_1);
		tv_home_total_0=(TextView)homeView.findViewById(R.id.tv_home_total_0);
		tv_home_etotal=(TextView)homeView.findViewById(R.id.tv_home_etotal);
		tv_home_etoday=(TextView)homeView.findViewById(R.id.tv_home_etoday);
		todaysIncome[0]=tv_home_today_0;
		todaysIncome[1]=tv_home_today_1;
		todaysIncome[2]=tv_home_today_2;
		todaysIncome[3]=tv_home_today_3;
		todaysIncome[4]=tv_home_today_4;
		todaysIncome[5]=tv_home_today_5;
		todaysIncome[6]=tv_home_today_6;
		totalIncome[0]=tv_home_total_0;
		totalIncome[1]=tv_home_total_1;
		totalIncome[2]=tv_home_total_2;
		totalIncome[3]=tv_home_total_3;
		totalIncome[4]=tv_home_total_4;
		totalIncome[5]=tv_home_total_5;
		totalIncome[6]=tv_home_total_6;

		home_subListView = (ListView)homeView.findViewById(R.id.home_subListView);

		homeListAdapter=new HomeListViewAdapter(home_subListView.getContext());
		home_subListView.setAdapter(homeListAdapter);
		home_subListView.setOnItemClickListener(homeListAdapter);	
		OmnikUtil.setListViewHeightBasedOnChildren(home_subListView);		
		// First home load; isAuto is still false, so the waiting dialog is shown.
		new HomeAsyncTask().execute();


		// The chart starts on today's date.
		Calendar c=Calendar.getInstance();
		mYear=c.get(Calendar.YEAR);
		mMonth=c.get(Calendar.MONTH);
		mDay=c.get(Calendar.DAY_OF_MONTH);

		final View curveView=inflater.inflate(R.layout.curve, null);
		graphPager=(HorizontalPager)curveView.findViewById(R.id.day_curveViewFlipper);	
		graphPager.setOnScreenSwitchListener(onScreenSwitchListener);		
		// Ten WebViews act as swipe pages. The last one starts as current, so the first chart
		// shows on screen 9, with nine screens to its left for earlier periods.
		for (int i = 0; i < 10; i++) {	
			WebView webView=createWebView();
			graphPager.addView(webView);
			if (i==9) {
				currentWebView=webView;
				currentPage=i;
			}			
		}

		graphPager.setCurrentScreen(currentPage, false);
		currentCurveViewMap=dayViewMap;

		detector=new GestureDetector(curveView.getContext(), new MyGestureListener());

		tv_date=(TextView)curveView.findViewById(R.id.tv_date);		
		tv_date.setOnClickListener(this);
		tv_datePower=(TextView)curveView.findViewById(R.id.tv_curve_datepower);		
		layout_curve_loading=(LinearLayout)curveView.findViewById(R.id.layout_curve_loading);
		iv_pre=(ImageView)curveView.findViewById(R.id.iv_pre);
		iv_next=(ImageView)curveView.findViewById(R.id.iv_next);
		iv_pre.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		mDateRadioGroup=(SegmentedRadioGroup) curveView.findViewById(R.id.radioGroup_date);
		mDateRadioGroup.setOnCheckedChangeListener(this);
		mDateLayout=(LinearLayout) curveView.findViewById(R.id.dateLayout);
		// The chart is loaded right here, and onClick loads it again only on the first visit to
		// the chart tab.
		isFirstLoad=true;
		updateDateDisplay();
		/** 这样保证current_curve_map永远不会是空的 */
		type=1;
		currentCurveViewMap=dayViewMap;
		View errorView=inflater.inflate(R.layout.error_list, null);
		mErrorListView=(ListView)errorView.findViewById(R.id.errorListView);
		errorListAdapter=new ErrorListAdapter(MainActivity.this);	

		// Footer shown while more error pages may follow; ErrorAsyncTask removes it at the last
		// page or on failure.
		mListLoadingLayout=(LinearLayout)inflater.inflate(R.layout.error_list_foot_view, null);
		mErrorListView.addFooterView(mListLoadingLayout);
		mErrorListView.setAdapter(errorListAdapter);
		// Scrolling to the bottom of the list asks for the next page through onScroll.
		mErrorListView.setOnScrollListener(MainActivity.this);

		View mapView = inflater.inflate(R.layout.map, null);
		mMapView = (MapView) mapView.findViewById(R.id.mapView);
		// MapView needs its own lifecycle calls; this onCreate is matched by the calls in
		// onResume, onPause, onSaveInstanceState and onDestroy.
		mMapView.onCreate(savedInstanceState);		

		View aboutView=inflater.inflate(R.layout.about,null);
		aboutRate=aboutView.findViewById(R.id.about_rate);
		aboutRate.setOnClickListener(this);
		aboutListView=(ListView)aboutView.findViewById(R.id.aboutListView);
		AboutListViewAdapter aboutListAdapter = new AboutListViewAdapter(aboutView.getContext());
		aboutListView.setAdapter(aboutListAdapter);
		aboutListView.setOnItemClickListener(aboutListAdapter);
		// The order of addView sets the child indexes onClick shows: 0 home, 1 chart, 2 errors, 3
		// map, 4 about.
		flipper.addView(homeView);
		flipper.addView(curveView);
		flipper.addView(errorView);
		flipper.addView(mapView);
		flipper.addView(aboutView);
		flipper.setDisplayedChild(0);
	}

	/**
	 * Inflates the map popup on the first call and adds it, hidden, centered over the map; once
	 * popView exists, later calls do nothing. An inflation failure is shown as a toast.
	 */
	private void initPopView(String name,String longitude,String latitude) {
		if (popView == null) {
			try {
				popView = getLayoutInflater().inflate(R.layout.overlay_popup, null);
				mMapView.addView(popView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			            ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER));
				popView.setVisibility(View.GONE);
			} catch (Exception e) {
				Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Dispatches by view id. Each tab button highlights itself, sets the title and shows its
	 * flipper page; the chart, error and map tabs also start their first load. The date controls
	 * step or pick the chart date and reload through updateDateDisplay.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btn_right) {
			// startActivity only queues the login screen, so it is not yet running when
			// finishAllActivity empties the stack; the server logout then runs in the background
			// with the token still held here.
			Intent i=new Intent(MainActivity.this,LoginActivity.class);
			startActivity(i);
			finishAllActivity();
			new LogoutAyncTask().execute();
		}else
			if (v.getId()==R.id.btn_left) {
				finishCurrentActivity();
			}else
				if(v.getId()==R.id.btn_home){
					setButtonAlfa(btn_home);
					tv_title.setText(name);	
					flipper.setDisplayedChild(0);
				}else
					if(v.getId()==R.id.btn_curve){
						setButtonAlfa(btn_curve);	
						tv_title.setText(name);
						flipper.setDisplayedChild(1);
						if (isFirstLoad) {
							updateDateDisplay();
						}
						isFirstLoad=false;
					}else
						if (v.getId()==R.id.btn_error) {
							setButtonAlfa(btn_error);
							tv_title.setText(R.string.error);
							flipper.setDisplayedChild(2);
							// Only the first visit loads page 1; later pages come from onScroll.
							if (page==0) {
								page=1;
								new ErrorAsyncTask().execute(page);
							}
						}else
							if (v.getId()==R.id.btn_map) {
								setButtonAlfa(btn_map);
								tv_title.setText(R.string.map);
								flipper.setDisplayedChild(3);
								// Each visit while isMapInit is still false starts another
								// location request.
								if (!isMapInit) {
									new MapAsyncTask().execute();
								}
							}else
								if (v.getId()==R.id.btn_about) {
									setButtonAlfa(btn_about);	
									tv_title.setText(R.string.about);
									flipper.setDisplayedChild(4);
								}else 
									if (v.getId()==R.id.tv_date) {
										showDialog(DATE_DIALOG_ID);
									}else
										if (v.getId()==R.id.iv_pre) {
											getPreorNextDate(-1);
											updateDateDisplay();
										}else
											if (v.getId()==R.id.iv_next) {
												getPreorNextDate(+1);
												updateDateDisplay();
											}
											else
												if (v.getId()==R.id.mapView) {
													Log.d("MainActivity","--- map View clicked ---");											
													popView.setVisibility(View.GONE);
												}else
													if (v.getId()==R.id.about_rate) {
														startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName())));
													}

	}

	/**
	 * Moves the chart date by i units of the chosen period and lets Calendar carry over: a day
	 * step past the end of a month rolls the month, and a month step from day 31 into a 30-day
	 * month lands on day 30. With currentCheckedRadio at -1 (total), the date stays put.
	 */
	private void getPreorNextDate(int i) {
		Calendar c=Calendar.getInstance();
		// The instance keeps the current time of day; only the date fields are read back.
		c.set(mYear, mMonth, mDay);
		switch (currentCheckedRadio) {
		case RADIO_DAY:
			c.add(Calendar.DAY_OF_MONTH, i);
			break;
		case RADIO_MONTH:
			c.add(Calendar.MONTH, i);
			break;
		case RADIO_YEAR:
			c.add(Calendar.YEAR, i);
			break;
		default:
			break;
		}
		mYear=c.get(Calendar.YEAR);
		mMonth=c.get(Calendar.MONTH);
		mDay=c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Resets all five tab buttons to a transparent background, their normal icon and gray text. It
	 * then gives the chosen one a faint background (alpha 70 of 255), its pressed icon and white
	 * text, so exactly one tab looks selected.
	 */
	private void setButtonAlfa(Button btn){
		btn_home.getBackground().setAlpha(0);
		btn_home.setCompoundDrawablesWithIntrinsicBounds(null ,drawable_home, null, null);
		btn_home.setTextColor(Color.GRAY);
		btn_home.invalidate();
		btn_curve.getBackground().setAlpha(0);
		btn_curve.setCompoundDrawablesWithIntrinsicBounds(null ,drawable_curve, null, null);
		btn_curve.setTextColor(Color.GRAY);
		btn_curve.invalidate();
		btn_error.getBackground().setAlpha(0);
		btn_error.setCompoundDrawablesWithIntrinsicBounds(null ,drawable_error, null, null);
		btn_error.setTextColor(Color.GRAY);
		btn_error.invalidate();
		btn_map.getBackground().setAlpha(0);
		btn_map.setCompoundDrawablesWithIntrinsicBounds(null ,drawable_map, null, null);
		btn_map.setTextColor(Color.GRAY);	
		btn_map.invalidate();
		btn_about.getBackground().setAlpha(0);
		btn_about.setCompoundDrawablesWithIntrinsicBounds(null ,drawable_about, null, null);
		btn_about.setTextColor(Color.GRAY);
		btn_about.invalidate();
		btn.getBackground().setAlpha(70);
		if (btn==btn_home) {
			btn.setCompoundDrawablesWithIntrinsicBounds(null ,drawable_home_pressed, null, null);
		}else
			if (btn==btn_curve) {
				btn.setCompoundDrawablesWithIntrinsicBounds(null ,drawable_curve_pressed, null, null);
			}else
				if (btn==btn_error) {
					btn.setCompoundDrawablesWithIntrinsicBounds(null ,drawable_error_pressed, null, null);
				}else
					if (btn==btn_map) {
						btn.setCompoundDrawablesWithIntrinsicBounds(null ,drawable_map_pressed, null, null);
					}else
						if (btn==btn_about) {
							btn.setCompoundDrawablesWithIntrinsicBounds(null ,drawable_about_pressed, null, null);
						}
		btn.setTextColor(Color.WHITE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {	
		// The touch counts as consumed only when the detector did not handle it; a recognised
		// fling returns false and passes on.
		return !detector.onTouchEvent(event);//用于监听手势事件,以解决用户与显示图表交互界面。
	}

	/**
	 * A leftward fling longer than FLING_MIN_DISTANCE steps the date forward and a rightward one
	 * steps it back, the same directions as the pager swipe.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if((e1.getX()-e2.getX())>FLING_MIN_DISTANCE){
				getPreorNextDate(1);
				updateDateDisplay();
				return true;
			}else
				if ((e1.getX()-e2.getX())<-FLING_MIN_DISTANCE) {
					getPreorNextDate(-1);
					updateDateDisplay();
					return true;
				}
			return false;
		}
	}

	/**
	 * Central step after any date or period change. It writes the date label and compares it with
	 * today in the same pattern. On a match it disables the next arrow and parks the pager on
	 * screen 9; otherwise it enables the arrow and moves a pager sitting on 9 or 0 to 5. Finally
	 * getGraph loads the chart into the current WebView. In total mode (-1) no branch runs, the
	 * label is emptied and isCurrentDate stays false.
	 */
	private void updateDateDisplay() {
		boolean isCurrentDate=false;
		StringBuffer sb=new StringBuffer();
		String temp;
		switch (currentCheckedRadio) {
		case RADIO_DAY:
			temp=formatDate(mYear,mMonth,mDay,"yyyy-MM-dd");
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			// Both sides are formatted with the default locale and the same pattern, so equal
			// strings mean the same period.
			if (sdf.format(new Date()).equals(temp)) {
				isCurrentDate=true;
			}
			sb.append(temp);
			break;
		case RADIO_MONTH:
			temp=formatDate(mYear,mMonth,mDay,"yyyy-MM");
			sb.append(temp);
			sdf=new SimpleDateFormat("yyyy-MM");
			if (sdf.format(new Date()).equals(temp)) {
				isCurrentDate=true;
			}
			break;
		case RADIO_YEAR:
			sb.append(mYear);
			temp=formatDate(mYear,mMonth,mDay,"yyyy");
			sdf=new SimpleDateFormat("yyyy");
			if (sdf.format(new Date()).equals(temp)) {
				isCurrentDate=true;
			}
			break;
		default:
			break;
		}
		tv_date.setText(sb);
		if (isCurrentDate) {
			iv_next.setEnabled(false);
			// ImageView.setAlpha takes 0 to 255, so 100 dims the arrow and 255 restores it.
			iv_next.setAlpha(100);
			if (currentPage!=9) {
				currentPage=9;
				graphPager.setCurrentScreen(currentPage, false);
				currentWebView=(WebView) graphPager.getChildAt(currentPage);
			}
		}else {
			iv_next.setEnabled(true);
			iv_next.setAlpha(255);
			if (currentPage==9) {
				currentPage=5;
				graphPager.setCurrentScreen(currentPage, false);
				currentWebView=(WebView) graphPager.getChildAt(currentPage);
			}
		}
		// Screen 0 has no page to its left, so the pager is recentred to keep earlier periods
		// reachable by swiping.
		if (currentPage==0) {
			currentPage=5;
			graphPager.setCurrentScreen(currentPage, false);
			currentWebView=(WebView) graphPager.getChildAt(currentPage);
		}
		getGraph();
	}

	@Override
	protected Dialog onCreateDialog(int id,Bundle args) {
		return new DatePickerDialog(MainActivity.this, mDateSetListener,mYear, mMonth, mDay);
	}

	/**
	 * The activity caches the dialog after the first showDialog, so the picker is reset to the
	 * current chart date each time it opens.
	 */
	@Override
	protected void onPrepareDialog(int id,Dialog dialog,Bundle args) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog)dialog).updateDate(mYear, mMonth, mDay);
			break;
		default:
			break;
		}
	}

	/**
	 * Each period choice sets currentCheckedRadio for date stepping, type for the server request
	 * and chart style, and the matching view map. Total falls through into default, so it also
	 * sets currentCheckedRadio to -1 and hides the date row.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		if (mDateLayout.getVisibility()==View.INVISIBLE) {
			mDateLayout.setVisibility(View.VISIBLE);
		}
		switch (checkId) {
		case R.id.radio_day:
			currentCheckedRadio=RADIO_DAY;
			type=1;
			currentCurveViewMap=dayViewMap;
			break;
		case R.id.radio_month:
			currentCheckedRadio=RADIO_MONTH;
			type=2;
			currentCurveViewMap=monthViewMap;
			break;
		case R.id.radio_year:
			currentCheckedRadio=RADIO_YEAR;
			type=3;
			currentCurveViewMap=yearViewMap;
			break;
		case R.id.radio_total:		
			type=4;
			currentCurveViewMap=totalViewMap;
		default:
			currentCheckedRadio=-1;
			mDateLayout.setVisibility(View.INVISIBLE);
			break;
		}
		updateDateDisplay();				
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires whenever the last row, footer included, is visible and isErrorLoading is false; it
		// requests the page number held in page.
		if ((firstVisibleItem+visibleItemCount)==totalItemCount&&!isErrorLoading) {
			new ErrorAsyncTask().execute(page);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**  
	 * 初始化AMap对象
	 * @param name地点名称
	 * @param latitude纬度
	 * @param longitude经度
	 */
	private void initMap(String name,String latitude,String longitude){
		// Only the first call places a marker; MapAsyncTask calls this for each station, so later
		// stations in the list are skipped.
		if (!isMapInit) {
			Log.d("MainActivity","---- isMapInit = false ----");
			if (aMap == null) {
				// The map of the MapView created in init is fetched once and kept in aMap.
				aMap = mMapView.getMap();
			}
			setUpMap(name,latitude, longitude);
			isMapInit=true;
		}
	}

	private void setUpMap(String name,String latitude,String longitude) {
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);

		addMarkersToMap(name, latitude,longitude);
	}

	/**
	 * 在地图上添加marker
	 * @param name地点名称
	 * @param latitude纬度
	 * @param longitude经度
	 */
	private void addMarkersToMap(String name,String latitude,String longitude) {		

		// Three marker colours given as hue in degrees (240 blue, 0 red, 60 yellow), passed to the
		// marker as its icon list.
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		BitmapDescriptor ICON_BLUE = BitmapDescriptorFactory.defaultMarker(240.0f);		
		giflist.add(ICON_BLUE);

		BitmapDescriptor ICON_RED = BitmapDescriptorFactory.defaultMarker(0.0f);
		giflist.add(ICON_RED);

		BitmapDescriptor ICON_YELLOW = BitmapDescriptorFactory.defaultMarker(60.0f);
		giflist.add(ICON_YELLOW);

		// parseDouble throws NumberFormatException on a malformed coordinate and
		// NullPointerException on a null one; nothing in this path catches either.
		MarkerOptions markerOption=new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)))
												.title(name).snippet(name+":"+latitude+","+longitude).icons(giflist).perspective(true)
												.draggable(true).period(50);
		ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
		markerOptionlst.add(markerOption);
		aMap.addMarkers(markerOptionlst, true);
	}	

	/**
	 * With null from both adapter methods, the map draws its default info window with the marker's
	 * title and snippet.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Returning false leaves the click to the map's default handling.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {		
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public void onMapLoaded() {
	}

	/**
	 * Uses the Date constructor that takes the year minus 1900 and a zero-based month, the forms
	 * kept in mYear and mMonth. An overflowing day rolls into the next month, and the default time
	 * zone applies.
	 */
	private String formatDate(int year,int month,int day,String pattern){
		SimpleDateFormat sdf=new SimpleDateFormat(pattern);
		Date date=new Date(year-1900,month,day);
		return sdf.format(date);
	}

	/**
	 * Reads a whole asset as UTF-8 text. The buffer is sized by available() and filled by one read
	 * call; any exception is printed and the empty string is returned.
	 */
	public String getFromAssets(String fileName) {
		String Result = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			Result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	/**
	 * Builds one pager page: a WebView with scroll bars off and JavaScript on, holding a centered
	 * small progress bar as child 0. GraphAsyncTask shows that child before a load, and
	 * onPageFinished hides it again.
	 */
	private WebView createWebView() {
		WebView webView = new WebView(MainActivity.this);
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		webView.setFocusable(false);//WebView无聚集
		webView.setVerticalScrollBarEnabled(false);// 游览器垂直滚动条
		webView.setHorizontalScrollBarEnabled(false);// 游览器水平滚动条
		ProgressBar pb = new ProgressBar(MainActivity.this,null,android.R.attr.progressBarStyleSmall);
		pb.setLayoutParams(lp1);
		final LinearLayout linear = new LinearLayout(MainActivity.this);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setGravity(Gravity.CENTER);
		linear.setLayoutParams(lp);
		linear.addView(pb);
		webView.addView(linear, 0);
		webView.getSettings().setJavaScriptEnabled(true);// 使用Javascript  
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				linear.setVisibility(View.GONE);
			}
		});
		return webView;
	}

	/**
	 * Each request carries the WebView that is current at call time in a GraphHolder, so the
	 * result lands on that page even if the user swipes on before it returns. Per AsyncTask,
	 * cancel(true) interrupts the old task and skips its onPostExecute.
	 */
	private void getGraph(){
		GraphHolder graphHolder=new GraphHolder();
		graphHolder.webView=currentWebView;
		if (graphTask!=null) {
			graphTask.cancel(true);
			graphTask=null;
		}
		graphTask=new GraphAsyncTask();
		graphTask.execute(graphHolder);
	}

	/**
	 * Fills the chart.html template. ##data## gets the points as [index,value] pairs, ##label##
	 * the axis labels, and ##divwidth## and ##divheight## the WebView size less 20 and 10 pixels.
	 * The show and unit flags choose a kW line chart for type 1 and a kWh bar chart otherwise.
	 */
	private void initGraph(Graphs graphs,WebView webView){
		int size = 0;
		if (graphs != null && graphs.graphList != null) {
			size = graphs.graphList.size();
		}
		String myHtml = getFromAssets(HTML_FILE_NAME);// 获取之前生成的HTML,接下来就是替换里面的数据和标签等了,也就变成了要用的HTML了
		/** 存放 图表数据 索引 index/value,index/value */
		StringBuffer tmpStringBuffer = new StringBuffer();
		/** 存放 坐标轴 刻度 */
		StringBuffer tmpLabelStringBuffer = new StringBuffer();
		// Label spacing: with 24 points total_x is ceil(24/6)=4 and left_index is 0, so day and
		// month charts label 0, 4, 8 up to 20 and also the last point 23. With 25 points the step
		// is 5 and labels fall on 0, 5, 10, 15 and 20.
		int total_x = (int) Math.ceil(size * 1.0 / TOTAL_COLUMN);
		int left_index = size % TOTAL_COLUMN;// 剩余刻度
		
		// 处理图表的数据 的刻度
		if (total_x >= size) {
			total_x = size;
		}
		
		int m = 0;
		DecimalFormat df ; 
		for (int i = 0; i < size; i++) {
			Graph graph = graphs.graphList.get(i);
			double dPower=Double.parseDouble(graph.power);
			// Day points arrive in watts and are shown in kilowatts with two decimals and a dot
			// separator, so 1234 becomes 1.23; the converted string is written back into the Graph
			// object.
			if (type==1) {
				df=new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
				graph.power=df.format(dPower/1000);
			}
			if (i == size - 1) {
				// 最后一个,不要逗号结尾
				tmpStringBuffer.append("[" + i + "," + graph.power + "]");
			} else {
				tmpStringBuffer.append("[" + i + "," + graph.power + "],");
			}			
			if (type==1) {				
				// m marks the next labelled index; the extra test labels the final point when the
				// count divides evenly by six.
				if (i == m || (left_index == 0 && i == size - 1)) {
					m += total_x;// 下一个循环的刻度					
					//去时区
					String dateString=OmnikUtil.formatDate(graph.datetime,"HH:mm",Integer.parseInt(timeZone));
					// Day labels are hours and minutes, shifted by the plant's timeZone parsed
					// from the Intent string.
					tmpLabelStringBuffer.append("[" + i + ",\"" + dateString + "\"],");
				}
			}else
				if (type==2) {
					if (i == m || (left_index == 0 && i == size - 1)) {
						m += total_x;// 下一个循环的刻度					
						// Month bars are labelled by day number, the index plus one.
						tmpLabelStringBuffer.append("[" + i + ",\"" + (i+1) + "\"],");
					}
				}else
					if (type==3) {
						//去时区						
						String dateString=OmnikUtil.formatDate(graph.datetime,"M",Integer.parseInt(timeZone));
						// Year and total charts label every bar, with the month number or the
						// year.
						tmpLabelStringBuffer.append("[" + i + ",\"" + dateString + "\"],");
					}else
						if (type==4) {
							//去时区						
							String dateString=OmnikUtil.formatDate(graph.datetime,"yyyy",Integer.parseInt(timeZone));
							tmpLabelStringBuffer.append("[" + i + ",\"" + dateString + "\"],");
						}
		}
		// GraphAsyncTask replaces a null datepower with 0.00 before calling here, so the string
		// compare is safe to make; a zero total is shown in red.
		if (graphs.datepower.equals("0.00")) {
			tv_datePower.setText("Σ:0.00kWh");
			tv_datePower.setTextColor(Color.RED);
		}else {
			tv_datePower.setTextColor(Color.BLACK);
			tv_datePower.setText("Σ:"+graphs.datepower+"kWh");
		}
		// 不足
		if (size < TOTAL_COLUMN) {
			// With three points the loop appends ",[3,],[4,],[5,],", so the axis still spans six
			// slots; the leading comma joins onto the last real point.
			for (int o = 0; o < TOTAL_COLUMN - size; o++) {
				if (o == 0) {
					tmpStringBuffer.append(",[" + (size + o) + ",],");
				} else {
					tmpStringBuffer.append("[" + (size + o) + ",],");
				}
			}
		}
		Log.d("MainActivity","height: "+webView.getHeight()+"px");
		// replaceAll treats the placeholder as a regular expression and gives $ and \ a special
		// meaning in the replacement text.
		myHtml = myHtml.replaceAll("##label##", tmpLabelStringBuffer.toString());
		myHtml = myHtml.replaceAll("##divwidth##", (webView.getWidth() - 20) + "px");
		myHtml = myHtml.replaceAll("##divheight##", (webView.getHeight() - 10 ) + "px");
			myHtml = myHtml.replaceAll("##data##", tmpStringBuffer.toString());
			if (type==1) {
				myHtml = myHtml.replaceAll("##showbar##", false + "");
				myHtml = myHtml.replaceAll("##showline##", true + "");
				myHtml = myHtml.replaceAll("##unit##", "kW");
			}else {
				myHtml = myHtml.replaceAll("##showbar##", true + "");
				myHtml = myHtml.replaceAll("##showline##", false + "");
				myHtml = myHtml.replaceAll("##unit##", "kWh");
			}			
		// The asset base URL lets the template load scripts and styles from the assets folder by
		// relative path.
		webView.loadDataWithBaseURL("file:///android_asset/", myHtml, "text/html", "utf-8", null);
	}

	/**
	 * Loads the plant summary and fills the home page: digit slots for today's and total income,
	 * energy figures, current power with a gauge image, and the adapter fields for the list below.
	 */
	private class HomeAsyncTask extends AsyncTask<Void, Void, Object> {		
		@Override
		protected void onPreExecute() {
			if (!isAuto) {
				OmnikUtil.showWaitingDialog(MainActivity.this, "");
			}			
		}

		@Override
		protected Object doInBackground(Void... params) {
			return OmnikUtil.getPlantData(MainActivity.this, username, stationID,
					token);
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Data) {
				Data plantData=(Data)result;			 		  

				tv_home_name.setText(name);
				tv_home_unit.setText(unit);
				tv_home_unit1.setText(unit);

				//今日收益
				int pos=0;
				// Digits are placed right to left: slot 0 gets the last character. For example,
				// "123.45" fills slots 0 to 5 with 5, 4, '.', 3, 2, 1. A string longer than seven
				// characters keeps its first seven and drops the rest. Slots beyond a shorter
				// string are cleared.
				char[] chars=plantData.income.todayIncome.toCharArray();		
				int length;
				if (chars.length > todaysIncome.length) {
					length = todaysIncome.length;
				}else {
					length = chars.length;
				}
				for (int i = length-1; i >= 0; i--) {
					todaysIncome[pos].setText(""+chars[i]);
					pos++;
				}
				for (; pos < todaysIncome.length; pos++) {
					todaysIncome[pos].setText("");
				}
				//总收益
				pos=0;
				// Both loops cap at todaysIncome.length, which is seven, the same as
				// totalIncome.length.
				chars=plantData.income.totalIncome.toCharArray();		
				if (chars.length > todaysIncome.length) {
					length = todaysIncome.length;
				}else {
					length = chars.length;
				}
				for (int i = length-1; i >= 0; i--) {				
					totalIncome[pos].setText(""+chars[i]);				
					pos++;
				}
				for (; pos < totalIncome.length; pos++) {
					totalIncome[pos].setText("");
				}
				tv_home_etoday.setText(getResources().getString(R.string.e_today)+": "+plantData.income.etoday+"kWh");
				tv_home_etotal.setText(getResources().getString(R.string.e_total)+": "+plantData.income.etotal+"kWh");

				// actualPower is divided by 1000 and shown with three decimals. The gauge index is
				// ceil(power/capacity*17), capped at 17: actualPower 1500 with capacity 3 gives
				// 1.5/3*17 = 8.5, rounded up to circle9.
				double powerDoubleValue=Double.parseDouble(plantData.income.actualPower)/1000;
				DecimalFormat df=new DecimalFormat("##0.000", new DecimalFormatSymbols(Locale.US));
				tv_home_power.setText(df.format(powerDoubleValue));

				double capacity=Double.parseDouble(plantData.detail.capacity);
				int powerIntValue=(int)Math.ceil(powerDoubleValue/capacity*17);
				powerIntValue=powerIntValue>=17?17:powerIntValue;
				iv_home_power.setImageResource(circleArray[powerIntValue]);

				//effect
				double today_reduced_co2=Double.parseDouble(plantData.saving.today_reducedCo2);
				// The saving figures are rewritten in place as three-decimal strings before the
				// adapter reads them.
				plantData.saving.today_reducedCo2=df.format(today_reduced_co2);
				double total_reduced_co2=Double.parseDouble(plantData.saving.total_reducedCo2);
				plantData.saving.total_reducedCo2=df.format(total_reduced_co2);
				double today_savedTrees=Double.parseDouble(plantData.saving.today_savedTrees);
				plantData.saving.today_savedTrees=df.format(today_savedTrees);
				double total_savedTrees=Double.parseDouble(plantData.saving.total_savedTrees);
				plantData.saving.total_savedTrees=df.format(total_savedTrees);

				homeListAdapter.income=plantData.income;
				homeListAdapter.detail=plantData.detail;
				homeListAdapter.saving=plantData.saving;

				homeListAdapter.country=country;
				homeListAdapter.province=province;
				homeListAdapter.city=city;
				homeListAdapter.street=street;
				homeListAdapter.pic=pic;
				homeListAdapter.name=name;
				homeListAdapter.timeZone=timeZone;
				homeListAdapter.unit=unit;
				homeListAdapter.notifyDataSetChanged();
			} else
				if (result instanceof Error) {
					OmnikUtil.showError(handler, MainActivity.this, ((Error)result).errorMessage);
				}			
			// Runs on every outcome, including loads where no dialog was shown.
			OmnikUtil.hideWaitingDialog();
		}		
	}

	/**
	 * Fetches the chart points for the chart date, sent as yyyy-MM-dd, and the current type, both
	 * read when doInBackground runs. An Error result draws an empty chart with total 0.00.
	 */
	private class GraphAsyncTask extends AsyncTask<Object, Void, Object> {
		private GraphHolder mGraphHolder;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// currentWebView is the WebView just placed in the holder, so this shows its progress
			// bar.
			currentWebView.getChildAt(0).setVisibility(View.VISIBLE);			
		}

		@Override
		protected Object doInBackground(Object... params) {
			mGraphHolder=(GraphHolder) params[0];
			return OmnikUtil.getPlantGraph(MainActivity.this, username, stationID,
					token, formatDate(mYear, mMonth, mDay, "yyyy-MM-dd"), type);
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Graphs) {
				Graphs graphs=(Graphs)result;	
				if (graphs.datepower==null) {
					graphs.datepower="0.00";
				}
				float f=Float.parseFloat(graphs.datepower);
				// Normalises the day total to two decimals with a dot separator, so 12.3456
				// becomes 12.35.
				String datePower=String.format(Locale.US,"%.2f",f);
				graphs.datepower=datePower;
				mGraphHolder.datePower=graphs.datepower;
				initGraph(graphs,mGraphHolder.webView);				
			}else
				if (result instanceof Error) {
					mGraphHolder.webView.getChildAt(0).setVisibility(View.GONE);
					Graphs graphs=new Graphs();
					graphs.datepower="0.00";				
					initGraph(graphs,mGraphHolder.webView);
				}	
			// Cleared so getGraph finds no finished task to cancel.
			graphTask=null;
		}		
	}

	/**
	 * Fetches one page of errors for the given page number and passes it to errorListAdapter. On
	 * failure it shows the message both as an error dialog through the handler and as the list's
	 * empty view.
	 */
	private class ErrorAsyncTask extends AsyncTask<Integer,Void,Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isErrorLoading=true;
		}

		@Override
		protected Object doInBackground(Integer... params) {
			// 20 is the page size; a page with fewer rows counts as the last one.
			return OmnikUtil.getPlantError(MainActivity.this, username,
					stationID, token, params[0], 20);
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof PlantErrors) {
				PlantErrors errors=(PlantErrors)result;
				errorListAdapter.initData(errors);
				errorListAdapter.timeZone=timeZone;
				errorListAdapter.notifyDataSetChanged();
				page++;
				Log.d("MainActivity","--- page: "+page);
				// On failure isErrorLoading stays true, so scrolling requests no further pages. So does a
				// short page, the last one, whose footer goes: the list's end no longer asks again.
				if (errors.errorList.size()<20) {
					mErrorListView.removeFooterView(mListLoadingLayout);
				}else
					isErrorLoading=false;
			}else
				if (result instanceof Error) {					
					mErrorListView.removeFooterView(mListLoadingLayout);
					Log.d("MainActivity","-- result instanceof Error --");
					OmnikUtil.showError(handler,MainActivity.this,((Error)result).errorMessage);
					// The message view is added to the list's parent and set as its empty view, so
					// it shows in place of the list while the adapter has no rows.
					TextView t=new TextView(MainActivity.this);
					t.setText(((Error)result).errorMessage);
					t.setGravity(Gravity.CENTER);
					((ViewGroup)mErrorListView.getParent()).addView(t, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					mErrorListView.setEmptyView(t);
				}
		}		
	}

	/**
	 * Loads the plant location; a list result goes to initMap station by station, and an Error is
	 * shown through the handler.
	 */
	private class MapAsyncTask extends AsyncTask<Void, Void, Object>{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Object doInBackground(Void... params) {
			return OmnikUtil.getPlantLocation(MainActivity.this, username,
					stationID, token);
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof List<?>) {
				// The cast is unchecked; the elements are read as Station.
				List<Station> stations=(List<Station>)result;
				for (int i = 0; i < stations.size(); i++) {
					Station station=stations.get(i);
					initMap(station.name,station.latitude,station.longitude);
				}				
			}else
				if (result instanceof Error) {
					OmnikUtil.showError(handler, MainActivity.this, ((Error)result).errorMessage);
				}
		}

	}

	/**
	 * Sends the logout request to the server on a background thread.
	 */
	private class LogoutAyncTask extends AsyncTask<Void, Void, Object>{

		@Override
		protected Object doInBackground(Void... params) {
			return OmnikUtil.doLogout(MainActivity.this, username, token);
		}

	} 

	/**
	 * Pairs the target WebView of one chart request with that request's day total.
	 */
	class GraphHolder{		
		public WebView webView;
		public String datePower;
	}	

}
