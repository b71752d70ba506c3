/*
 * Holds getPlantGraph's answer; the element type of graphList, Graph, is taken from the field's
 * generic type.
 */
package com.dorririo.solar.bean;

import java.util.ArrayList;
import java.util.List;

/** One chart's points and the period's energy in kWh. */
public class Graphs {
	public List<Graph> graphList = new ArrayList<Graph>();
	public String datepower;
}
