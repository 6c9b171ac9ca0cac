package com.wellerix.hivecommon.api;

import com.wellerix.hivecommon.HiveJDBCSettings;
import com.wellerix.support.ILogger;
import com.wellerix.support.IWarningListener;
import com.wellerix.support.exceptions.ErrorException;

/**
 * Opens a client of the server that the settings name.
 */
public interface IHiveClientFactory {

	/**
	 * The warning listener is the one the connection had when connect ran, possibly null.
	 */
	IHiveClient createClient(HiveJDBCSettings in_settings, ILogger in_log,
			IWarningListener in_warningListener) throws ErrorException;
}
