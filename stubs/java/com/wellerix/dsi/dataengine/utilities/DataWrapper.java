// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.dsi.dataengine.utilities;

/** Holds one value read from a result; null for SQL NULL. */
public class DataWrapper {

	private Object m_value;

	public void setValue(Object in_value) {
		m_value = in_value;
	}

	public Object getValue() {
		return m_value;
	}
}
