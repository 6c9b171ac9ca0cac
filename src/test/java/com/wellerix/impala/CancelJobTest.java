/*
 * Checks that a query cancelled from another thread, or cancelled before it runs, ends in
 * OperationCanceledException. In both cases the connection must still answer SELECT 1 afterwards.
 */
package com.wellerix.impala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.wellerix.dsi.exceptions.OperationCanceledException;
import com.wellerix.hivecommon.core.HiveJDBCCommonConnection;
import com.wellerix.hivecommon.dataengine.HiveJDBCQueryExecutor;

import java.util.List;

import org.junit.Test;

public class CancelJobTest {

	/**
	 * The cross join counts 100000 × 100000 = 10^10 row pairs, so the query is still running when
	 * the cancel comes about a second in.
	 */
	private static final String LONG_QUERY =
			"SELECT COUNT(*) FROM SYSTEM_RANGE(1, 100000) a, SYSTEM_RANGE(1, 100000) b";

	@Test(timeout = 60000)
	public void cancelsARunningQueryFromAnotherThread() throws Exception {
		HiveJDBCCommonConnection connection = StandIn.connect("2.3.0");
		HiveJDBCQueryExecutor executor = new HiveJDBCQueryExecutor(connection, LONG_QUERY);
		Thread canceller = new Thread(() -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			executor.cancel();
		});
		long start = System.currentTimeMillis();
		canceller.start();
		assertThrows(OperationCanceledException.class, executor::execute);
		// Ten seconds bounds how long execute may go on after the cancel, which is sent after
		// about one second.
		assertTrue(System.currentTimeMillis() - start < 10000);
		canceller.join();
		assertEquals(List.of(List.of(1)), StandIn.run(connection, "SELECT 1"));
		connection.disconnect();
	}

	@Test(timeout = 60000)
	public void replaysACancelThatCameBeforeTheQuery() throws Exception {
		HiveJDBCCommonConnection connection = StandIn.connect("2.3.0");
		HiveJDBCQueryExecutor executor = new HiveJDBCQueryExecutor(connection, LONG_QUERY);
		// The cancel comes before execute here, so the executor is expected to keep it and apply
		// it once execute starts.
		executor.cancel();
		assertThrows(OperationCanceledException.class, executor::execute);
		assertEquals(List.of(List.of(1)), StandIn.run(connection, "SELECT 1"));
		connection.disconnect();
	}
}
