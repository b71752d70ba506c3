/*
 * Serializable so it can travel inside Detail; inverters stays empty unless the answer lists them.
 */
package com.dorririo.solar.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A GPRS logger and the inverters behind it. */
public class GPRS implements Serializable {
	public List<Inverter> inverters = new ArrayList<Inverter>();
}
