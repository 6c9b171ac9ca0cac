// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.dsi.core.interfaces;

import com.wellerix.support.ILogger;
import com.wellerix.support.exceptions.ErrorException;

public interface IDriver {

	IEnvironment createEnvironment() throws ErrorException;

	ILogger getDriverLog();
}
