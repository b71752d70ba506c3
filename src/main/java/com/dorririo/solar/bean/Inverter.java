/*
 * type is the only int field and is read with getInt; the rest are strings, and all of them travel
 * inside Detail.
 */
package com.dorririo.solar.bean;

import java.io.Serializable;

/** type 0 Wi-Fi, 1 GPRS; power in kW; eToday and eTotal in kWh; lastupdated in UTC. */
public class Inverter implements Serializable {
	public String id;
	public String sn;
	public int type;
	public String status;
	public String power;
	public String eToday;
	public String eTotal;
	public String lastupdated;
}
