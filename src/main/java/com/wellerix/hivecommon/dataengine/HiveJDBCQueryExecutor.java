package com.wellerix.hivecommon.dataengine;

import com.wellerix.dsi.core.impl.DSIDriverSingleton;
import com.wellerix.dsi.exceptions.OperationCanceledException;
import com.wellerix.hivecommon.api.HiveExecutionContext;
import com.wellerix.hivecommon.api.IExecutorUtility;
import com.wellerix.hivecommon.api.IHiveClient;
import com.wellerix.hivecommon.core.HiveJDBCCommonConnection;
import com.wellerix.hivecommon.core.HiveJDBCCommonDriver;
import com.wellerix.hivecommon.exceptions.HiveJDBCMessageKey;
import com.wellerix.support.exceptions.ErrorException;

/**
 * Runs one statement on a connection's client. It may be cancelled from another thread.
 */
public class HiveJDBCQueryExecutor implements IExecutorUtility {

	private final IHiveClient m_client;
	private final String m_query;
	/** In seconds; 0 leaves the connection's socket timeout in force. */
	private int m_queryTimeout;
	private HiveExecutionContext m_context;
	private boolean m_isCancellationMissed;

	/** Takes the SQL through the driver's query translator. */
	public HiveJDBCQueryExecutor(HiveJDBCCommonConnection in_connection, String in_query) {
		// Read at construction, so the connection must already be connected.
		m_client = in_connection.getClient();
		// Translated once here; execute sends the translated SQL.
		m_query = ((HiveJDBCCommonDriver) DSIDriverSingleton.getInstance()).getQueryTranslator()
				.translate(in_query);
	}

	public void setQueryTimeout(int in_seconds) {
		m_queryTimeout = in_seconds;
	}

	@Override
	public int getQueryTimeout() {
		// Seconds to milliseconds: 30 gives 30000, and 0 stays 0.
		return 1000 * m_queryTimeout;
	}

	@Override
	public synchronized void setExeContext(HiveExecutionContext context) {
		m_context = context;
	}

	@Override
	public synchronized boolean isCancellationMissed() {
		return m_isCancellationMissed;
	}

	@Override
	public synchronized void unSetCancellationMissed() {
		m_isCancellationMissed = false;
	}

	/**
	 * Runs the statement. It gives its rows, or null for a statement without rows, whose
	 * operation is closed here.
	 */
	public HiveJDBCResultSet execute() throws ErrorException {
		HiveExecutionContext context;
		try {
			context = m_client.executeStatement(m_query, this);
		} catch (ErrorException e) {
			// If a cancel caused the failure, the caller sees the cancel instead of the server's
			// error.
			throwIfCanceled();
			throw e;
		}
		// A cancel that arrived while the statement ran is reported even when the server finished.
		throwIfCanceled();
		// No result set will ever close this operation, so it is closed here.
		if (!context.m_executeResponse.getOperationHandle().isHasResultSet()) {
			m_client.closeOperation(context);
			return null;
		}
		return new HiveJDBCResultSet(m_client, context);
	}

	/**
	 * Cancels the statement. Before the execution context exists, the cancel is marked as missed
	 * and the client replays it once the operation is known.
	 */
	public void cancel() {
		HiveExecutionContext context;
		// The context is read under the lock, but the server call is made outside it, so
		// setExeContext is never blocked by a cancel.
		synchronized (this) {
			context = m_context;
			if (null == context) {
				m_isCancellationMissed = true;
				return;
			}
		}
		m_client.cancelOperation(context);
	}

	private synchronized void throwIfCanceled() throws OperationCanceledException {
		// Before the context exists nothing is thrown.
		if (null != m_context && m_context.m_isCanceled.get()) {
			throw new OperationCanceledException(101, HiveJDBCMessageKey.HIVE_QUERY_EXE_CANCEL.name());
		}
	}
}
