/*
 * HomeListViewAdapter draws nothing until this arrives, then fills its second and third rows from
 * it.
 */
package com.dorririo.solar.bean;

/** CO2 reduced in kg and trees saved, today and in total. */
public class Saving {
	public String today_reducedCo2;
	public String total_reducedCo2;
	public String today_savedTrees;
	public String total_savedTrees;
}
