package com.dorririo.solar.config;

/** The app's settings. */
public class Config {
	/** How often the plant screen reloads its home and chart data, in milliseconds. */
	public static final long REFRESH_INTERVAL = 5 * 60 * 1000;

	/** The monitoring portal's base URL: the portal stand-in on this machine (see the README). */
	public static String PORTAL_URL = "http://127.0.0.1:8731/";
}
