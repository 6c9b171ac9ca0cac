// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.dsi.core.interfaces;

import com.wellerix.support.IWarningListener;
import com.wellerix.support.exceptions.ErrorException;

import java.util.Map;

public interface IConnection {

	/** Called by the host with the connection settings, keyed as the host passes them. */
	void connect(Map<String, String> in_connectionSettings) throws ErrorException;

	void disconnect() throws ErrorException;

	void registerWarningListener(IWarningListener in_listener);
}
