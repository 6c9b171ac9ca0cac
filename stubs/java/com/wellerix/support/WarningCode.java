// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.support;

public enum WarningCode {
	GENERAL_WARNING
}
