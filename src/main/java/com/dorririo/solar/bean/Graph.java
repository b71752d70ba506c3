/*
 * Both values arrive as strings, copied by OmnikUtil.fill from members of the same names.
 */
package com.dorririo.solar.bean;

/** One chart point: its value and its time. */
public class Graph {
	public String power;
	public String datetime;
}
