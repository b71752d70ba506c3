/*
 * It is Serializable, as are Wifi, GPRS and Inverter, so it can ride as an intent extra; fill
 * leaves the lists empty when the answer lacks them.
 */
package com.dorririo.solar.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** capacity in kW; commissioning and lastupdated in the portal's UTC time. */
public class Detail implements Serializable {
	public String capacity;
	public String commissioning;
	public String lastupdated;
	public List<Wifi> wifiList = new ArrayList<Wifi>();
	public List<GPRS> gprsList = new ArrayList<GPRS>();
}
