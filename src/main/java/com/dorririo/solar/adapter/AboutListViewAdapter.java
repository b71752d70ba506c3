/*
 * Serves a fixed three-row list and handles its taps: getView fills each row by position, and
 * onItemClick acts only on ROW_WEB, which must stay the index that getView's last branch draws.
 * Config.PORTAL_URL is read at draw and at tap time, so a changed base address shows without
 * rebuilding the adapter.
 */
package com.dorririo.solar.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.afore.solar.ui.R;
import com.dorririo.solar.config.Config;

/** The about rows: the app's name, its version and the portal's web address, which a tap opens. */
public class AboutListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private static final int ROW_WEB = 2;
	private Context context;

	public AboutListViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row may still hold another position's text, so every branch sets both the
		// title and the text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_list_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.tv_home_item_title);
		TextView text = (TextView) convertView.findViewById(R.id.tv_home_item_text);
		if (position == 0) {
			title.setText(R.string.app_name);
			text.setText("");
		} else if (position == 1) {
			title.setText(R.string.version);
			// versionName comes from this app's own package info; if the lookup fails, the row
			// stays blank rather than breaking the list.
			try {
				text.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				text.setText("");
			}
		} else {
			title.setText(R.string.website);
			text.setText(Config.PORTAL_URL);
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == ROW_WEB) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.PORTAL_URL)));
		}
	}
}
