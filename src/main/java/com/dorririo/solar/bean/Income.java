/*
 * Serializable so HomeListViewAdapter can pass it to DetailActivity; every figure is kept as the
 * portal's text.
 */
package com.dorririo.solar.bean;

import java.io.Serializable;

/** actualPower in W; etoday and etotal in kWh; incomes in the plant's currency unit. */
public class Income implements Serializable {
	public String actualPower;
	public String todayIncome;
	public String totalIncome;
	public String etoday;
	public String etotal;
}
