// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.support;

import java.util.Arrays;
import java.util.logging.Level;

public class LogUtilities {

	/** Logs the calling method and its arguments at level FINER. */
	public static void logFunctionEntrance(ILogger in_log, Object... in_args) {
		if (in_log.getLogger().isLoggable(Level.FINER)) {
			StackTraceElement caller = new Throwable().getStackTrace()[1];
			in_log.getLogger().finer(caller.getClassName() + "." + caller.getMethodName()
					+ Arrays.toString(in_args));
		}
	}

	public static void logError(Exception in_exception, ILogger in_log) {
		in_log.getLogger().log(Level.SEVERE, in_exception.getMessage(), in_exception);
	}
}
