/*
 * OmnikUtil.post builds it directly, because fill needs a no-argument constructor.
 */
package com.dorririo.solar.bean;

/** A failed call: the portal's or the connection's message. */
public class Error {
	public String errorMessage;

	public Error(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
