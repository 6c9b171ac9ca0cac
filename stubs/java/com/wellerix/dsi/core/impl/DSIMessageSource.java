// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.dsi.core.impl;

import com.wellerix.support.exceptions.ErrorException;

public class DSIMessageSource {

	public ErrorException createGeneralException(String in_key, String... in_params) {
		return new ErrorException(in_key, in_params);
	}
}
