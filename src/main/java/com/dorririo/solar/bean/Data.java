/*
 * OmnikUtil.getPlantData fills it by reflection; members missing from the answer stay null.
 */
package com.dorririo.solar.bean;

/** The plant's home-tab answer: its income, detail and savings. */
public class Data {
	public Income income;
	public Detail detail;
	public Saving saving;
}
