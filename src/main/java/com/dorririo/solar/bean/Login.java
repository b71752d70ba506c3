/*
 * station is a nested object, which OmnikUtil.fill fills recursively.
 */
package com.dorririo.solar.bean;

/** A sign-in's answer: the session's token and the account's plant. */
public class Login {
	public String token;
	public Station station;
}
