// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.dsi.core.impl;

import com.wellerix.dsi.core.interfaces.IDriver;
import com.wellerix.dsi.core.interfaces.IEnvironment;
import com.wellerix.support.ILogger;
import com.wellerix.support.exceptions.ErrorException;

public abstract class DSIEnvironment implements IEnvironment {

	private final IDriver m_driver;

	protected DSIEnvironment(IDriver in_driver) throws ErrorException {
		m_driver = in_driver;
	}

	/** The driver's log. */
	public ILogger getLog() {
		return m_driver.getDriverLog();
	}
}
