// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.dsi.core.impl;

import com.wellerix.support.ILogger;

import java.util.Locale;
import java.util.logging.Logger;

public class DSILogger implements ILogger {

	private final Logger m_logger;

	public DSILogger(String in_name) {
		m_logger = Logger.getLogger(in_name);
	}

	@Override
	public void setLocale(Locale in_locale) {
		// Messages are not localised in this stand-in.
	}

	@Override
	public Logger getLogger() {
		return m_logger;
	}
}
