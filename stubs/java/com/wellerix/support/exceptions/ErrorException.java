// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.support.exceptions;

import java.util.Arrays;

/** A checked error whose message is the message key and its parameters. */
public class ErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ErrorException(String in_key, String... in_params) {
		// The cause is left unset so that callers can still initCause.
		super(in_key + " " + Arrays.toString(in_params));
	}
}
