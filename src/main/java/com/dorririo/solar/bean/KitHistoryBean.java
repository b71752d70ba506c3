/*
 * All six values are strings, and the date and the time are kept as separate fields.
 */
package com.dorririo.solar.bean;

/** One kit reading, a row of the manual table. */
public class KitHistoryBean {
	public String sn;
	public String power;
	public String e_today;
	public String e_total;
	public String date;
	public String time;
}
