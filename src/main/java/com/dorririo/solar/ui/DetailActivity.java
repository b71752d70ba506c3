/*
 * Shows one station's detail screen from data passed in the launching Intent. onCreate copies the
 * extras into fields, then init fills the header text, a plain list of address, commissioning,
 * capacity and last-update lines, and an expandable list of inverters. getInverterData gathers
 * every inverter from the wifi and GPRS entries into inverterList, which the nested adapter reads
 * with one group per inverter and exactly one child row per group. Both lists are sized through
 * OmnikUtil after their adapters are set, and the adapter then grows or shrinks the inverter
 * list's height on each expand and collapse.
 */
package com.dorririo.solar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afore.solar.ui.R;
import com.dorririo.solar.bean.Detail;
import com.dorririo.solar.bean.GPRS;
import com.dorririo.solar.bean.Income;
import com.dorririo.solar.bean.Inverter;
import com.dorririo.solar.bean.Wifi;
import com.dorririo.solar.util.OmnikUtil;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private Button btn_logout;
    private Button btn_back;
    private ImageView iv_detail_station;
    private TextView tv_detail_name;
    private TextView tv_detail_power;
    private TextView tv_detail_income;
    private TextView tv_detail_etoday;
    private TextView tv_detail_etotal;
    private ListView detail_listview;
    private ExpandableListView inverterListView;
    /**
     * Serves as both the adapter and the expand/collapse listener of inverterListView.
     */
    private MyExpandableListAdapter mInverterAdapter;
    private Income income;
    private Detail detail;
    private String country;
    private String province;
    private String city;
    private String street;
    private String pic;
    private String name;
    private String unit;
    private String timeZone;
    /**
     * Filled once by getInverterData: wifi inverters first, then GPRS ones. Group positions in the
     * adapter are indexes into this list.
     */
    private List<Inverter> inverterList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //使用自定义标题栏
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // requestWindowFeature must come before setContentView, and setFeatureInt can only apply
        // the custom title layout afterwards.
        setContentView(R.layout.detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

        // init dereferences income and detail and parses timezone as an int, so the launching
        // Intent must carry all three; a missing extra arrives as null.
        Intent i = getIntent();
        income = (Income) i.getSerializableExtra("income");
        detail = (Detail) i.getSerializableExtra("detail");
        country = i.getStringExtra("country");
        province = i.getStringExtra("province");
        city = i.getStringExtra("city");
        street = i.getStringExtra("street");
        pic = i.getStringExtra("pic");
        name = i.getStringExtra("name");
        unit = i.getStringExtra("unit");
        timeZone = i.getStringExtra("timezone");

        // Runs only after every field above is set, because init and the adapter read them.
        init();
    }

    private void init() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.detail);
        btn_logout = (Button) findViewById(R.id.btn_right);
        btn_logout.setOnClickListener(this);
        btn_logout.setText(R.string.btn_logout);
        btn_logout.setVisibility(View.INVISIBLE);
        btn_back = (Button) findViewById(R.id.btn_left);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        btn_back.setText(R.string.btn_back);

        iv_detail_station = (ImageView) findViewById(R.id.iv_detail_station);
        tv_detail_name = (TextView) findViewById(R.id.tv_detail_name);
        tv_detail_power = (TextView) findViewById(R.id.tv_detail_power);
        tv_detail_income = (TextView) findViewById(R.id.tv_detail_income);
        tv_detail_etoday = (TextView) findViewById(R.id.tv_detail_etoday);
        tv_detail_etotal = (TextView) findViewById(R.id.tv_detail_etotal);
        iv_detail_station.setImageDrawable(OmnikUtil.loadImageFromLocal(this, pic));
        tv_detail_name.setText(name);
        // Each header line joins a label, a colon, the value and a unit; an actualPower of "1200"
        // shows as the power label followed by ":1200W".
        tv_detail_power.setText(getResources().getString(R.string.power) + ":" + income.actualPower + "W");
        tv_detail_income.setText(getResources().getString(R.string.income) + ":" + income.totalIncome + unit);
        tv_detail_etoday.setText(getResources().getString(R.string.e_today) + ":" + income.etoday + "kWh");
        tv_detail_etotal.setText(getResources().getString(R.string.e_total) + ":" + income.etotal + "kWh");

        detail_listview = (ListView) findViewById(R.id.listView_detail);
        detail_listview.setAdapter(new ArrayAdapter<String>(this, R.layout.detail_cell,
                getDetailData()));
        // Called after setAdapter so the adapter is in place when the helper runs.
        OmnikUtil.setListViewHeightBasedOnChildren(detail_listview);

        // Must run before the adapter is created and attached, since getGroupCount and both row
        // builders read inverterList.
        getInverterData();
        inverterListView = (ExpandableListView) findViewById(R.id.listView_inverters);
        mInverterAdapter = new MyExpandableListAdapter(this);
        inverterListView.setAdapter(mInverterAdapter);
        inverterListView.setOnGroupExpandListener(mInverterAdapter);
        inverterListView.setOnGroupCollapseListener(mInverterAdapter);
        // Sized while every group is still collapsed (the ExpandableListView default), so later
        // expands add only child heights to this value.
        OmnikUtil.setListViewHeightBasedOnChildren(inverterListView);

    }

    private List<String> getDetailData() {
        List<String> data = new ArrayList<String>();
        // String concatenation turns a null street, city or country into the text "null".
        data.add(street + ", " + city + ", " + country);
        // Integer.parseInt throws NumberFormatException when timezone is null or not a whole
        // number; the same parse is repeated for every inverter row.
        data.add(getResources().getString(R.string.commissioning) + " " + OmnikUtil.formatDate(detail.commissioning, "yyyy-MM-dd", Integer.parseInt(timeZone)));
        data.add(getResources().getString(R.string.capacity) + " " + detail.capacity + "kW");
        data.add(getResources().getString(R.string.last_received) + " " + OmnikUtil.formatDate(detail.lastupdated, "yyyy-MM-dd HH:mm", Integer.parseInt(timeZone)));
        return data;
    }

    /**
     * Both detail.wifiList and detail.gprsList must be non-null; an empty list adds nothing, and
     * inverters keep their order within each entry.
     */
    private void getInverterData() {
        inverterList = new ArrayList<Inverter>();
        int size = detail.wifiList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Wifi wifi = detail.wifiList.get(i);
                inverterList.addAll(wifi.inverters);
            }
        }
        size = detail.gprsList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                GPRS gprs = detail.gprsList.get(i);
                inverterList.addAll(gprs.inverters);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // startActivity only queues the launch, so the new screen's onCreate runs after this
        // handler returns; finishAllActivity then pops and finishes every activity on the shared
        // stack, including this one.
        if (v.getId() == R.id.btn_right) {
            // 转到登录页面
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i); // 跳转

            // 销毁当前的所有Activity
            this.finishAllActivity();
        } else if (v.getId() == R.id.btn_left) {
            // Pops and finishes whatever is on top of the shared stack, which is this screen while
            // it is in front.
            this.finishCurrentActivity();
        }
    }

    /**
     * Inverter信息自定义适配器
     */
    class MyExpandableListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {
        private LayoutInflater mInflater;

        public MyExpandableListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Each group's only child shows the same inverter, so the child position is ignored.
            return inverterList.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // childPosition is always 0, because getChildrenCount returns 1.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // ExpandableListView recycles group and child rows separately, so a non-null
            // convertView here came from this method and already carries a ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.inverter_detail, null);
                holder.tv_id = (TextView) convertView
                        .findViewById(R.id.tv_inverter_id);
                holder.tv_status = (TextView) convertView
                        .findViewById(R.id.tv_inverter_status);
                holder.tv_power = (TextView) convertView
                        .findViewById(R.id.tv_inverter_power);
                holder.tv_etoday = (TextView) convertView
                        .findViewById(R.id.tv_inverter_etoday);
                holder.tv_etotal = (TextView) convertView
                        .findViewById(R.id.tv_inverter_etotal);
                holder.tv_lastupdated = (TextView) convertView
                        .findViewById(R.id.tv_inverter_lastupdated);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Inverter inverter = inverterList.get(groupPosition);
            holder.tv_id.setText(getResources().getString(R.string.detail_module) + inverter.id);
            // Status "0" maps to state_0, "1" and "65535" both map to state_1, "2" to state_2, and
            // any other value to state_3; a null status throws from equals.
            if (inverter.status.equals("0")) {
                holder.tv_status.setText(getResources().getString(R.string.error_state) + getResources().getString(R.string.state_0));
            } else if (inverter.status.equals("1")) {
                holder.tv_status.setText(getResources().getString(R.string.error_state) + getResources().getString(R.string.state_1));
            } else if (inverter.status.equals("2")) {
                holder.tv_status.setText(getResources().getString(R.string.error_state) + getResources().getString(R.string.state_2));
            } else if (inverter.status.equals("65535")) {
                holder.tv_status.setText(getResources().getString(R.string.error_state) + getResources().getString(R.string.state_1));
            } else {
                holder.tv_status.setText(getResources().getString(R.string.error_state) + getResources().getString(R.string.state_3));
            }
            holder.tv_power.setText(getResources().getString(R.string.power) + ":  " + inverter.power + "kW");
            holder.tv_etoday.setText(getResources().getString(R.string.e_today) + ":  " + inverter.eToday + "kWh");
            holder.tv_etotal.setText(getResources().getString(R.string.e_total) + ":  " + inverter.eTotal + "kWh");
            holder.tv_lastupdated.setText(getResources().getString(R.string.last_received) + ":  " + OmnikUtil.formatDate(inverter.lastupdated, "yyyy-MM-dd HH:mm", Integer.parseInt(timeZone)));
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Exactly one detail row per inverter.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return inverterList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return inverterList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.inverter, null);
                holder.iv_type = (ImageView) convertView
                        .findViewById(R.id.iv_inverter_type);
                holder.tv_sn = (TextView) convertView
                        .findViewById(R.id.tv_inverter_sn);
                holder.iv_expand = (ImageView) convertView
                        .findViewById(R.id.iv_inverter_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Inverter inverter = inverterList.get(groupPosition);
            // Type 0 shows the wifi icon and type 1 the GPRS icon.
            if (inverter.type == 0) {
                holder.iv_type.setImageResource(R.drawable.wifi);
            } else if (inverter.type == 1) {
                holder.iv_type.setImageResource(R.drawable.gprs);
            }
            holder.tv_sn.setText(getResources().getString(R.string.detail_invert) + inverter.sn);
            // The arrow points down while the group is open.
            if (isExpanded) {
                holder.iv_expand.setImageResource(R.drawable.nav_next_down);
            } else {
                holder.iv_expand.setImageResource(R.drawable.nav_next);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are the positions themselves, which stay fixed because inverterList is built
            // once before the adapter is set.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onGroupExpand(int groupPosition) {
            // The list's height is fixed to its content, so it must grow by the child row for the
            // new row to show; a height of 600 with a 150-pixel child becomes 750.
            ViewGroup.LayoutParams params = inverterListView.getLayoutParams();
            // Adds the height of the group's child row, as measured on this screen.
            params.height += childHeight(groupPosition);
            inverterListView.setLayoutParams(params);
        }

        @Override
        public void onGroupCollapse(int groupPosition) {
            ViewGroup.LayoutParams params = inverterListView.getLayoutParams();
            // Subtracts the same measured amount, so the 750 from expanding returns to 600; expand
            // and collapse cancel only while rowHeight gives the same value for that group.
            params.height -= childHeight(groupPosition);
            inverterListView.setLayoutParams(params);
        }

        /** The child row's height, measured as the list's height was (OmnikUtil.rowHeight). */
        private int childHeight(int groupPosition) {
            // Builds a fresh child view (no convertView) for this group, marked as last child
            // since there is only one, and measures it against the list.
            return OmnikUtil.rowHeight(inverterListView, getChildView(groupPosition, 0, true, null, inverterListView));
        }

    }

    /**
     * 缓存列表项中的控件，避免重复查找
     */
    public final class ViewHolder {
        /**
         * One holder class serves both row types: group rows fill iv_type, tv_sn and iv_expand,
         * child rows fill tv_id through tv_lastupdated.
         */
        public ImageView iv_type;
        public TextView tv_sn;
        public LinearLayout layout_extra;
        public TextView tv_id;
        public TextView tv_status;
        public TextView tv_power;
        public TextView tv_etoday;
        public TextView tv_etotal;
        public TextView tv_lastupdated;
        public ImageView iv_expand;
    }
}
