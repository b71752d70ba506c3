/*
 * Wraps each portal endpoint as a form POST through post, which turns the JSON answer into beans
 * by reflection (fill, fillList) or into an Error; callers sort results with instanceof.
 * savePicture and loadImageFromLocal meet in the app's files directory. The waiting dialog is one
 * static instance shared by show and hide, so only one is open at a time.
 */
package com.dorririo.solar.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorririo.solar.bean.Data;
import com.dorririo.solar.bean.Error;
import com.dorririo.solar.bean.Graphs;
import com.dorririo.solar.bean.Login;
import com.dorririo.solar.bean.PlantErrors;
import com.dorririo.solar.bean.Station;
import com.dorririo.solar.config.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The portal's calls and the screens' shared helpers. Each call runs on the calling (background)
 * thread and returns its bean, or an Error with the portal's or the connection's message.
 */
public class OmnikUtil {

	private static ProgressDialog waitingDialog;

	public static Object doLogin(Context context, String username, String password) {
		return post("login", Login.class, "username", username, "password", password);
	}

	public static Object doLogout(Context context, String username, String token) {
		// Object.class yields a bare Object, which only tells that the answer was not an error.
		return post("logout", Object.class, "username", username, "token", token);
	}

	public static Object getPlantData(Context context, String username, String stationID, String token) {
		return post("data", Data.class, "username", username, "stationID", stationID, "token", token);
	}

	/** date as yyyy-MM-dd; type 1 day, 2 month, 3 year, 4 total. */
	public static Object getPlantGraph(Context context, String username, String stationID, String token,
			String date, int type) {
		return post("graph", Graphs.class, "username", username, "stationID", stationID, "token", token,
				"date", date, "type", "" + type);
	}

	/** page is 1-based. */
	public static Object getPlantError(Context context, String username, String stationID, String token,
			int page, int pageSize) {
		return post("errors", PlantErrors.class, "username", username, "stationID", stationID, "token", token,
				"page", "" + page, "pageSize", "" + pageSize);
	}

	/** Gives a List of Station. */
	public static Object getPlantLocation(Context context, String username, String stationID, String token) {
		// With Station.class, an array answer yields a List of Station through fillList, while an
		// object answer would yield a single Station.
		return post("location", Station.class, "username", username, "stationID", stationID, "token", token);
	}

	/** Stores the plant's picture from the portal where loadImageFromLocal finds it. */
	public static void savePicture(Context context, String pic) throws Exception {
		// pic is URL-encoded into the query, and the file keeps pic's own name, which is the name
		// loadImageFromLocal looks for; the path is appended to PORTAL_URL as it stands.
		InputStream in = new URL(Config.PORTAL_URL + "pic?name=" + URLEncoder.encode(pic, "UTF-8")).openStream();
		FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), pic));
		out.write(read(in));
		out.close();
	}

	/** The plant's picture stored on the device, or null where there is none. */
	public static Drawable loadImageFromLocal(Context context, String pic) {
		// String.valueOf keeps a null pic from throwing here; the null test below then returns
		// null.
		File file = new File(context.getFilesDir(), String.valueOf(pic));
		return pic != null && file.exists() ? Drawable.createFromPath(file.getPath()) : null;
	}

	/** The portal's UTC time (yyyy-MM-dd HH:mm:ss) shown in the plant's time zone. */
	public static String formatDate(String time, String pattern, int timeZone) {
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		in.setTimeZone(TimeZone.getTimeZone("UTC"));
		SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.US);
		out.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// Both formatters use UTC, and the offset is added by hand in whole hours: 10:30:00
			// with timeZone 2 gives 12:30, and 03:00:00 with -5 gives 22:00 on the previous day.
			// Text that does not parse comes back unchanged.
			return out.format(new Date(in.parse(time).getTime() + timeZone * 3600000L));
		} catch (ParseException e) {
			return time;
		}
	}

	/** Gives a list inside a scrolling page the height of all its rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no recycled view; three rows of 60 px with 1 px
			// dividers give a height of 183.
			height += rowHeight(listView, adapter.getView(i, null, listView));
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
	}

	/** The height that a row takes in the list: its own, unconstrained, and the divider below it. */
	public static int rowHeight(ListView listView, View item) {
		// measure(0, 0) is UNSPECIFIED in both directions, so the row takes its natural size; a
		// divider is counted after every row, the last one included.
		item.measure(0, 0);
		return item.getMeasuredHeight() + listView.getDividerHeight();
	}

	public static void showWaitingDialog(Context context, String message) {
		// Closing any previous dialog first keeps the single static slot from losing track of an
		// open one.
		hideWaitingDialog();
		waitingDialog = ProgressDialog.show(context, "", message);
	}

	public static void hideWaitingDialog() {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
		waitingDialog = null;
	}

	/** Shows the message in a dialog, through the handler's thread. */
	public static void showError(ShowDialogHandler handler, Context context, String message) {
		// what is 0 and obj holds the context and the message, as ShowDialogHandler expects; the
		// dialog appears on the handler's thread.
		handler.obtainMessage(0, new Pair<Context, String>(context, message)).sendToTarget();
	}

	/** Posts the name/value pairs; a JSON array answer gives a List of type, an object gives a type. */
	private static Object post(String path, Class<?> type, String... params) {
		try {
			StringBuilder body = new StringBuilder();
			// params alternate name and value: ("username", "a b", "token", "x&y") gives
			// username=a+b&token=x%26y, and a null value is sent as the text null. An odd count
			// throws, and the catch below turns that into an Error.
			for (int i = 0; i < params.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(Config.PORTAL_URL + path).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
			// Error statuses read the error stream, so the portal's JSON error body is still
			// parsed.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			Object value = new JSONTokener(new String(read(in), "UTF-8")).nextValue();
			if (value instanceof JSONArray) {
				return fillList(type, (JSONArray) value);
			}
			// Any other top-level value, such as a bare string, fails this cast and ends as an
			// Error.
			JSONObject json = (JSONObject) value;
			if (json.has("error")) {
				return new Error(json.getString("error"));
			}
			return fill(type, json);
		} catch (Exception e) {
			// Every failure, from the network to parsing, becomes an Error; one without a message
			// carries its toString.
			return new Error(e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}

	/** Sets each public field of a new type from the JSON member of its name. */
	private static Object fill(Class<?> type, JSONObject json) throws Exception {
		// The type needs an accessible no-argument constructor; a member absent from the JSON
		// leaves the field's initial value, such as an empty list.
		Object bean = type.getDeclaredConstructor().newInstance();
		for (Field f : type.getFields()) {
			String name = f.getName();
			if (!json.has(name)) {
				continue;
			}
			if (f.getType() == String.class) {
				f.set(bean, json.getString(name));
			} else if (f.getType() == int.class) {
				f.setInt(bean, json.getInt(name));
			} else if (f.getType() == List.class) {
				// The element class comes from the field's generic type, so a List<Inverter> is
				// filled with Inverter beans; nesting recurses, as from Detail to Wifi to
				// Inverter.
				Class<?> item = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
				f.set(bean, fillList(item, json.getJSONArray(name)));
			} else {
				// Any other field type is taken as a nested object, such as Login's station.
				f.set(bean, fill(f.getType(), json.getJSONObject(name)));
			}
		}
		return bean;
	}

	private static List<Object> fillList(Class<?> type, JSONArray array) throws Exception {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(fill(type, array.getJSONObject(i)));
		}
		return list;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads to the end of the stream and then closes the input, so callers don't close it.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
