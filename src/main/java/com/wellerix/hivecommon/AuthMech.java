package com.wellerix.hivecommon;

/**
 * The authentication mechanisms the driver can use to reach the server.
 */
public enum AuthMech {
	/** No authentication: a plain socket. */
	NOAUTH
}
