// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.support;

import java.util.Arrays;

public class Warning {

	private final String m_text;

	public Warning(WarningCode in_code, int in_errorCode, String in_key, String[] in_params) {
		m_text = in_code + " " + in_errorCode + ": " + in_key + " " + Arrays.toString(in_params);
	}

	@Override
	public String toString() {
		return m_text;
	}
}
