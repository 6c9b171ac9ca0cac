// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.dsi.core.interfaces;

import com.wellerix.support.exceptions.ErrorException;

public interface IEnvironment {

	IConnection createConnection() throws ErrorException;

	void close();
}
