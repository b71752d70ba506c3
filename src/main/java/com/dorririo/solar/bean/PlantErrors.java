/*
 * PlantError is public and static with a default constructor, which lets OmnikUtil.fill create
 * each list element.
 */
package com.dorririo.solar.bean;

import java.util.ArrayList;
import java.util.List;

/** One page of the plant's inverter errors, newest first. */
public class PlantErrors {
	public List<PlantError> errorList = new ArrayList<PlantError>();

	public static class PlantError {
		public String sn;
		public String time;
		public String message;
	}
}
