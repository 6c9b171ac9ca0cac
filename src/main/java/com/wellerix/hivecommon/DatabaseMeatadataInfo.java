package com.wellerix.hivecommon;

/**
 * The server's product name and version, as the server reports them.
 */
public class DatabaseMeatadataInfo {

	private final String m_productName;
	private final String m_productVersion;

	/**
	 * Both values are set only here and are kept as given.
	 */
	public DatabaseMeatadataInfo(String in_productName, String in_productVersion) {
		m_productName = in_productName;
		m_productVersion = in_productVersion;
	}

	public String getProductName() {
		return m_productName;
	}

	public String getProductVersion() {
		return m_productVersion;
	}
}
