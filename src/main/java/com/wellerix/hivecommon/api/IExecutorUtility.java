package com.wellerix.hivecommon.api;

/**
 * The task that runs a statement, as the client sees it.
 */
public interface IExecutorUtility {

	/** The query timeout in milliseconds; 0 means none. */
	int getQueryTimeout();

	/**
	 * Once this is set, a cancel goes to the operation instead of being marked as missed.
	 */
	void setExeContext(HiveExecutionContext context);

	/** Whether a cancel came before the execution context existed. */
	boolean isCancellationMissed();

	/**
	 * Clears the mark, so an early cancel is replayed only once.
	 */
	void unSetCancellationMissed();
}
