/*
 * Gathers pages of PlantError into one list for a ListView. Callers append each fetched page with
 * initData and must set timeZone before rows are drawn, since every row converts its time with it.
 */
package com.dorririo.solar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.afore.solar.ui.R;
import com.dorririo.solar.bean.PlantErrors;
import com.dorririo.solar.util.OmnikUtil;

import java.util.ArrayList;
import java.util.List;

/** Every page of the plant's errors loaded so far, in order: SN, message and local time. */
public class ErrorListAdapter extends BaseAdapter {
	/**
	 * Hours east of UTC as integer text, such as "8"; it is parsed for each row, so null or a
	 * non-number throws NumberFormatException.
	 */
	public String timeZone;
	private Context context;
	private List<PlantErrors.PlantError> errors = new ArrayList<PlantErrors.PlantError>();

	public ErrorListAdapter(Context context) {
		this.context = context;
	}

	/** Appends one page. */
	public void initData(PlantErrors page) {
		// Pages are appended in call order and not deduplicated, and the list is not notified
		// here, so the caller must call notifyDataSetChanged to show new rows.
		errors.addAll(page.errorList);
	}

	@Override
	public int getCount() {
		return errors.size();
	}

	@Override
	public Object getItem(int position) {
		return errors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.error_list_item, parent, false);
		}
		PlantErrors.PlantError error = errors.get(position);
		((TextView) convertView.findViewById(R.id.tv_error_sn)).setText(error.sn);
		((TextView) convertView.findViewById(R.id.tv_error_message)).setText(error.message);
		((TextView) convertView.findViewById(R.id.tv_error_time)).setText(
				OmnikUtil.formatDate(error.time, "yyyy-MM-dd HH:mm", Integer.parseInt(timeZone)));
		return convertView;
	}
}
