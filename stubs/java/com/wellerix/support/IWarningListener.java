// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.support;

/** The host hands one to the connection to receive its warnings. */
public interface IWarningListener {

	void postWarning(Warning in_warning);
}
