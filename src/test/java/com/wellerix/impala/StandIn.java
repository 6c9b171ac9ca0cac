/*
 * Test helper that starts one ImpalaServer per version and remembers its port. It opens
 * connections through the driver singleton, environment and connection, as a host does. Servers
 * run on daemon threads, so each lasts until the JVM ends and is shared by every test asking for
 * the same version. run executes statements in order and reads the last one's rows into lists of
 * Java values.
 */
package com.wellerix.impala;

import com.wellerix.dsi.core.impl.DSIDriverSingleton;
import com.wellerix.dsi.core.interfaces.IConnection;
import com.wellerix.dsi.dataengine.utilities.DataWrapper;
import com.wellerix.hivecommon.core.HiveJDBCCommonConnection;
import com.wellerix.hivecommon.dataengine.HiveJDBCQueryExecutor;
import com.wellerix.hivecommon.dataengine.HiveJDBCResultSet;
import com.wellerix.impala.core.ImpalaJDBCDriver;
import com.wellerix.support.IWarningListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ImpalaServer;

/** Starts one stand-in server per version and connects to it the way the host does. */
final class StandIn {

	/**
	 * Maps each version to its server's port. port() is synchronized so that tests running at once
	 * cannot start two servers for one version.
	 */
	private static final Map<String, Integer> s_ports = new HashMap<>();

	static synchronized int port(String in_version) throws Exception {
		if (!s_ports.containsKey(in_version)) {
			s_ports.put(in_version, ImpalaServer.start(0, in_version));
		}
		return s_ports.get(in_version);
	}

	/** Connects with the given settings (key, value, ...) besides Host and Port. */
	static HiveJDBCCommonConnection connect(String in_version, IWarningListener in_listener,
			String... in_settings) throws Exception {
		// Each connect installs a fresh driver before creating the environment from the singleton.
		DSIDriverSingleton.setInstance(new ImpalaJDBCDriver());
		IConnection connection = DSIDriverSingleton.getInstance().createEnvironment().createConnection();
		connection.registerWarningListener(in_listener);
		Map<String, String> settings = new HashMap<>();
		settings.put("Host", "127.0.0.1");
		settings.put("Port", Integer.toString(port(in_version)));
		// Settings come as key and value pairs and are put after Host and Port, so a caller can
		// override either. An odd count makes the last key read past the array and throw.
		for (int i = 0; i < in_settings.length; i += 2) {
			settings.put(in_settings[i], in_settings[i + 1]);
		}
		connection.connect(settings);
		return (HiveJDBCCommonConnection) connection;
	}

	static HiveJDBCCommonConnection connect(String in_version, String... in_settings) throws Exception {
		// A listener that drops every warning.
		return connect(in_version, warning -> { }, in_settings);
	}

	/** Runs each statement; gives the rows of the last, or null when it has none. */
	static List<List<Object>> run(HiveJDBCCommonConnection in_connection, String... in_sql) throws Exception {
		HiveJDBCResultSet results = null;
		for (String sql : in_sql) {
			// Each statement runs in turn and only the last result is read. With no statements at
			// all, the method returns null.
			results = new HiveJDBCQueryExecutor(in_connection, sql).execute();
		}
		if (null == results) {
			return null;
		}
		List<List<Object>> rows = new ArrayList<>();
		DataWrapper data = new DataWrapper();
		while (results.moveToNextRow()) {
			Object[] row = new Object[results.getSelectColumns().size()];
			for (int c = 0; c < row.length; c++) {
				// Offset 0 and length -1 are passed for each value, and the one DataWrapper is
				// refilled for every column.
				results.getData(c, 0, -1, data);
				row[c] = data.getValue();
			}
			rows.add(Arrays.asList(row));
		}
		results.close();
		return rows;
	}
}
