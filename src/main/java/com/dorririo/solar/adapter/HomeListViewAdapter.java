/*
 * Turns plant fields that the owning screen sets directly into three rows, and a tap on the first
 * row forwards them to DetailActivity as intent extras. The public fields are its only inputs:
 * getView draws blank rows until saving is non-null, and the tap is ignored until income is set.
 * Income and Detail travel as Serializable extras, the rest as strings.
 */
package com.dorririo.solar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afore.solar.ui.R;
import com.dorririo.solar.bean.Detail;
import com.dorririo.solar.bean.Income;
import com.dorririo.solar.bean.Saving;
import com.dorririo.solar.ui.DetailActivity;
import com.dorririo.solar.util.OmnikUtil;

/**
 * The home tab's list: the plant (picture, name, address), then its CO2 and tree savings. The rows
 * stay empty until MainActivity has set the loaded fields; a tap on the plant opens DetailActivity.
 */
public class HomeListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	public Income income;
	public Detail detail;
	public Saving saving;
	/**
	 * Plain strings copied from the plant's data; a street, city or country left null shows as the
	 * text null in the address row.
	 */
	public String country, province, city, street, pic, name, timeZone, unit;
	private Context context;

	public HomeListViewAdapter(Context context) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_list_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_home_item);
		TextView title = (TextView) convertView.findViewById(R.id.tv_home_item_title);
		TextView text = (TextView) convertView.findViewById(R.id.tv_home_item_text);
		// Recycled rows may hold another row's picture or text, so all three views are cleared
		// before the early return.
		icon.setImageDrawable(null);
		title.setText("");
		text.setText("");
		if (saving == null) {
			return convertView;
		}
		if (position == 0) {
			icon.setImageDrawable(OmnikUtil.loadImageFromLocal(context, pic));
			title.setText(name);
			// The address is joined with commas: street S, city C and country K give "S, C, K".
			text.setText(street + ", " + city + ", " + country);
		} else if (position == 1) {
			title.setText(R.string.reduced_co2);
			text.setText(context.getString(R.string.today_total_kg, saving.today_reducedCo2, saving.total_reducedCo2));
		} else {
			title.setText(R.string.saved_trees);
			text.setText(context.getString(R.string.today_total, saving.today_savedTrees, saving.total_savedTrees));
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the plant row opens the detail screen, and only once income is set; the other
		// extras may still be null at that point.
		if (position != 0 || income == null) {
			return;
		}
		Intent i = new Intent(context, DetailActivity.class);
		i.putExtra("income", income);
		i.putExtra("detail", detail);
		i.putExtra("country", country);
		i.putExtra("province", province);
		i.putExtra("city", city);
		i.putExtra("street", street);
		i.putExtra("pic", pic);
		i.putExtra("name", name);
		i.putExtra("unit", unit);
		i.putExtra("timezone", timeZone);
		context.startActivity(i);
	}
}
