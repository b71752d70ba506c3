/*
 * Starts a PortalStub on dataFile() at a free port (0) before each test and stops the one held in
 * portal after it. A test that restarts the server must assign the new one to portal.
 */
package com.dorririo.solar;

import org.junit.After;
import org.junit.Before;

import portal.PortalStub;

/** Runs each test against the portal stand-in on its sample data (or a test's own data file). */
public abstract class PortalCase {
	protected PortalStub portal;

	protected String dataFile() throws Exception {
		return AppDriver.SAMPLE;
	}

	@Before
	public void startPortal() throws Exception {
		portal = AppDriver.startPortal(dataFile(), 0);
	}

	@After
	public void stopPortal() {
		portal.stop();
	}
}
