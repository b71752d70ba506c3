/*
 * LoginActivity copies every field except latitude and longitude into MainActivity's intent as
 * string extras.
 */
package com.dorririo.solar.bean;

/** A plant as the portal lists it. */
public class Station {
	public String stationID;
	public String name;
	public String latitude;
	public String longitude;
	public String timezone;
	public String country;
	public String province;
	public String city;
	public String street;
	public String pic;
	public String unit;
}
