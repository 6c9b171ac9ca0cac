// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.dsi.exceptions;

import com.wellerix.support.exceptions.ErrorException;

public class OperationCanceledException extends ErrorException {

	private static final long serialVersionUID = 1L;

	public OperationCanceledException(int in_errorCode, String in_key) {
		super(in_key, Integer.toString(in_errorCode));
	}
}
