// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.jdbc.common;

/** Holds the product's two names; it checks nothing. */
public class ProductInfoHandler {

	private final String m_fileName;
	private final String m_productName;

	public ProductInfoHandler(String in_fileName, String in_productName) {
		m_fileName = in_fileName;
		m_productName = in_productName;
	}
}
