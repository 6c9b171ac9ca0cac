package com.wellerix.hivecommon.api;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.hive.service.cli.thrift.TExecuteStatementResp;
import org.apache.hive.service.cli.thrift.TFetchResultsReq;

/**
 * The state of one executed statement on the server.
 */
public class HiveExecutionContext {

	/**
	 * Its operation handle tells execute whether the statement has a result set.
	 */
	public TExecuteStatementResp m_executeResponse;
	/** Set once the statement finished; null for a cancelled or unfinished one. */
	public TFetchResultsReq m_fetchResultsReq;
	public boolean m_hasOpenOperation;
	/**
	 * Atomic, so a cancel made on another thread is seen by the thread that runs the statement.
	 */
	public AtomicBoolean m_isCanceled = new AtomicBoolean();
	/** Set when a cancel that came before the context existed is replayed. */
	public AtomicBoolean m_isManualCanceled = new AtomicBoolean();
}
