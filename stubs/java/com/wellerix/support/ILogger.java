// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.support;

import java.util.Locale;
import java.util.logging.Logger;

public interface ILogger {

	void setLocale(Locale in_locale);

	/** The java.util.logging logger that LogUtilities writes to. */
	Logger getLogger();
}
