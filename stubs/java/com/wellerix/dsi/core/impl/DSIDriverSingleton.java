// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.dsi.core.impl;

import com.wellerix.dsi.core.interfaces.IDriver;

public class DSIDriverSingleton {

	private static IDriver s_driver;

	/** Called by the host with the driver it loaded. */
	public static void setInstance(IDriver in_driver) {
		s_driver = in_driver;
	}

	public static IDriver getInstance() {
		return s_driver;
	}
}
