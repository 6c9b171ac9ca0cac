// Stand-in for an Impala server, which can't be had here: it serves the HiveServer2 protocol
// (TCLIService, binary protocol, plain socket on 127.0.0.1) and runs the SQL on an in-memory H2
// database. Only the calls that the driver makes are served; any other call gets an error status.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hive.service.cli.thrift.*;
import org.apache.thrift.TBase;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;

public class ImpalaServer {

	private static final Pattern DESCRIBE =
			Pattern.compile("(?is)DESCRIBE\\s+(?:`([^`]*)`\\.)?`([^`]*)`\\s*");
	private static final Pattern SHOW_TABLES_IN = Pattern.compile("(?is)(SHOW\\s+TABLES\\s+)IN\\b");
	private static final String GET_TABLES = "SELECT '' TABLE_CAT, TABLE_SCHEMA TABLE_SCHEM, TABLE_NAME, "
			+ "'TABLE' TABLE_TYPE, REMARKS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE = 'BASE TABLE' "
			+ "AND TABLE_SCHEMA ILIKE ? ESCAPE '\\' AND TABLE_NAME ILIKE ? ESCAPE '\\' ORDER BY 2, 3";
	/** H2's length of a VARCHAR declared without one: Impala's STRING. */
	private static final int UNBOUNDED = 1000000000;
	// A value's kind, by its index here: the field id, less one, of TColumnValue and TColumn.
	private static final Class<?>[] VALUE_TYPES = { TBoolValue.class, TByteValue.class,
			TI16Value.class, TI32Value.class, TI64Value.class, TDoubleValue.class, TStringValue.class };
	private static final Class<?>[] COLUMN_TYPES = { TBoolColumn.class, TByteColumn.class,
			TI16Column.class, TI32Column.class, TI64Column.class, TDoubleColumn.class, TStringColumn.class };
	private static final Object[] NULL_PLACEHOLDERS = { false, (byte) 0, (short) 0, 0, 0L, 0.0, "" };
	private static final int STRING_KIND = 6;

	private final String m_url;
	private final String m_version;
	/** CHAR and VARCHAR came with 2.0. */
	private final boolean m_hasCharTypes;
	private final Connection m_admin;
	private final Map<ByteBuffer, Session> m_sessions = new ConcurrentHashMap<>();
	private final Map<ByteBuffer, Operation> m_operations = new ConcurrentHashMap<>();
	private final ExecutorService m_statements = Executors.newCachedThreadPool(ImpalaServer::daemon);

	private record Session(Connection connection, boolean columnar) {
	}

	/** A statement and, once it finished, all its rows. */
	private static class Operation {
		final Session m_session;
		PreparedStatement m_statement;
		Future<?> m_run;
		List<TColumnDesc> m_columns = new ArrayList<>();
		List<Object[]> m_rows = new ArrayList<>();
		int m_fetched;
		volatile TOperationState m_state = TOperationState.RUNNING_STATE;
		volatile String m_error;

		Operation(Session in_session) {
			m_session = in_session;
		}

		synchronized boolean end(TOperationState in_state, String in_error) {
			boolean running = TOperationState.RUNNING_STATE == m_state;
			if (running) {
				m_error = in_error;
				m_state = in_state;
			}
			return running;
		}
	}

	private ImpalaServer(int in_port, String in_version) throws SQLException {
		// Statements run on an in-memory H2 database in MySQL mode, so the SQL accepted and the
		// error messages are H2's. A real Impala server parses statements and words its errors
		// itself.
		m_url = "jdbc:h2:mem:impala" + in_port + ";MODE=MySQL;DATABASE_TO_LOWER=TRUE";
		m_version = in_version;
		m_hasCharTypes = Integer.parseInt(in_version.split("\\.")[0]) >= 2;
		m_admin = DriverManager.getConnection(m_url, "sa", "");
		m_admin.createStatement().execute("CREATE SCHEMA IF NOT EXISTS \"default\"");
	}

	/** Starts a server on 127.0.0.1 (port 0: a free one) in the background; returns its port. */
	public static int start(int in_port, String in_version) throws Exception {
		ServerSocket socket = new ServerSocket(in_port, 50, InetAddress.getLoopbackAddress());
		ImpalaServer server = new ImpalaServer(socket.getLocalPort(), in_version);
		TCLIService.Iface service = (TCLIService.Iface) Proxy.newProxyInstance(
				TCLIService.Iface.class.getClassLoader(), new Class<?>[] { TCLIService.Iface.class },
				(proxy, call, args) -> server.serve(call, args));
		TThreadPoolServer thrift = new TThreadPoolServer(new TThreadPoolServer.Args(new TServerSocket(socket))
				.processor(new TCLIService.Processor<>(service))
				.executorService(Executors.newCachedThreadPool(ImpalaServer::daemon)));
		daemon(thrift::serve).start();
		return socket.getLocalPort();
	}

	/** Arguments: the port (default 21050) and the version the server reports (default 2.3.0). */
	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 21050,
				args.length > 1 ? args[1] : "2.3.0");
		System.out.println("Stand-in Impala server listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	private static Thread daemon(Runnable in_task) {
		Thread thread = new Thread(in_task);
		thread.setDaemon(true);
		return thread;
	}

	/** Answers a call with the method of the same name here, or with an error status. */
	private Object serve(Method in_call, Object[] in_args) throws Exception {
		String error;
		try {
			return getClass().getMethod(in_call.getName(), in_call.getParameterTypes()).invoke(this, in_args);
		} catch (NoSuchMethodException e) {
			error = in_call.getName() + " is not served by the stand-in";
		} catch (InvocationTargetException e) {
			error = String.valueOf(e.getCause().getMessage());
		}
		TBase response = (TBase) in_call.getReturnType().getConstructor().newInstance();
		TStatus status = new TStatus(TStatusCode.ERROR_STATUS);
		status.setErrorMessage(error);
		response.setFieldValue(response.fieldForId(1), status);
		return response;
	}

	private static TStatus success() {
		return new TStatus(TStatusCode.SUCCESS_STATUS);
	}

	private static THandleIdentifier newIdentifier() {
		UUID id = UUID.randomUUID();
		ByteBuffer guid = ByteBuffer.allocate(16).putLong(id.getMostSignificantBits())
				.putLong(id.getLeastSignificantBits());
		return new THandleIdentifier(guid.flip(), ByteBuffer.allocate(16));
	}

	private static ByteBuffer key(THandleIdentifier in_identifier) {
		return ByteBuffer.wrap(in_identifier.getGuid());
	}

	/** A session runs as the user in impala.doas.user, made for it in H2, or as the admin. */
	public TOpenSessionResp OpenSession(TOpenSessionReq req) throws SQLException {
		// Any impala.doas.user is created in H2 as an admin and the session runs as that user,
		// with no check on whether the client may delegate. Impala accepts delegation only for
		// users configured as authorized proxies.
		String user = null == req.getConfiguration() ? null : req.getConfiguration().get("impala.doas.user");
		if (null != user) {
			m_admin.createStatement().execute(
					"CREATE USER IF NOT EXISTS \"" + user.replace("\"", "\"\"") + "\" PASSWORD '' ADMIN");
		}
		Connection connection = DriverManager.getConnection(m_url, null == user ? "sa" : user, "");
		connection.setSchema("default");
		THandleIdentifier id = newIdentifier();
		m_sessions.put(key(id), new Session(connection, req.getClient_protocol().getValue()
				>= TProtocolVersion.HIVE_CLI_SERVICE_PROTOCOL_V6.getValue()));
		TOpenSessionResp response = new TOpenSessionResp(success(), req.getClient_protocol());
		response.setSessionHandle(new TSessionHandle(id));
		return response;
	}

	public TCloseSessionResp CloseSession(TCloseSessionReq req) throws SQLException {
		Session session = m_sessions.remove(key(req.getSessionHandle().getSessionId()));
		m_operations.values().removeIf(operation -> operation.m_session == session);
		session.connection().close();
		return new TCloseSessionResp(success());
	}

	public TGetInfoResp GetInfo(TGetInfoReq req) throws SQLException {
		String value = switch (req.getInfoType()) {
			case CLI_DBMS_VER -> m_version;
			case CLI_DBMS_NAME -> "Impala";
			// Only the DBMS version and name are answered; any other info type ends in an error
			// status. A real Impala server also answers others, such as CLI_SERVER_NAME.
			default -> throw new SQLException(req.getInfoType() + " is not served by the stand-in");
		};
		return new TGetInfoResp(success(), TGetInfoValue.stringValue(value));
	}

	/**
	 * Prepares the statement and runs it in the background. DESCRIBE is answered from H2's
	 * metadata, and SHOW TABLES IN becomes H2's SHOW TABLES FROM.
	 */
	public TExecuteStatementResp ExecuteStatement(TExecuteStatementReq req) throws SQLException {
		Operation operation = new Operation(m_sessions.get(key(req.getSessionHandle().getSessionId())));
		Connection connection = operation.m_session.connection();
		Matcher describe = DESCRIBE.matcher(req.getStatement());
		if (describe.matches()) {
			// Only backtick-quoted names match here, and any other DESCRIBE goes to H2 as written.
			// Impala itself also accepts unquoted table names in DESCRIBE.
			describe(operation, null == describe.group(1) ? connection.getSchema() : describe.group(1),
					describe.group(2));
		} else {
			try {
				prepare(operation, connection.prepareStatement(
						SHOW_TABLES_IN.matcher(req.getStatement()).replaceFirst("$1FROM")));
				operation.m_run = m_statements.submit(() -> run(operation));
			} catch (SQLException e) {
				operation.end(TOperationState.ERROR_STATE, e.getMessage());
			}
		}
		TExecuteStatementResp response = new TExecuteStatementResp(success());
		response.setOperationHandle(register(operation, TOperationType.EXECUTE_STATEMENT));
		return response;
	}

	/** Lists the tables whose schema and name match the patterns ('\' escapes). */
	public TGetTablesResp GetTables(TGetTablesReq req) throws SQLException {
		Operation operation = new Operation(m_sessions.get(key(req.getSessionHandle().getSessionId())));
		PreparedStatement statement = operation.m_session.connection().prepareStatement(GET_TABLES);
		statement.setString(1, req.isSetSchemaName() ? req.getSchemaName() : "%");
		statement.setString(2, req.isSetTableName() ? req.getTableName() : "%");
		prepare(operation, statement);
		run(operation);
		TGetTablesResp response = new TGetTablesResp(success());
		response.setOperationHandle(register(operation, TOperationType.GET_TABLES));
		return response;
	}

	public TGetOperationStatusResp GetOperationStatus(TGetOperationStatusReq req) {
		Operation operation = m_operations.get(key(req.getOperationHandle().getOperationId()));
		TGetOperationStatusResp response = new TGetOperationStatusResp(success());
		response.setOperationState(operation.m_state);
		response.setErrorMessage(operation.m_error);
		return response;
	}

	public TCancelOperationResp CancelOperation(TCancelOperationReq req) throws Exception {
		Operation operation = m_operations.get(key(req.getOperationHandle().getOperationId()));
		if (operation.end(TOperationState.CANCELED_STATE, "Cancelled") && null != operation.m_run) {
			// H2 cancels only a statement that has started, so the cancel is sent until the run ends.
			while (!operation.m_run.isDone()) {
				operation.m_statement.cancel();
				Thread.sleep(10);
			}
		}
		return new TCancelOperationResp(success());
	}

	public TCloseOperationResp CloseOperation(TCloseOperationReq req) throws SQLException {
		Operation operation = m_operations.remove(key(req.getOperationHandle().getOperationId()));
		if (null != operation.m_statement) {
			operation.m_statement.close();
		}
		return new TCloseOperationResp(success());
	}

	public TGetResultSetMetadataResp GetResultSetMetadata(TGetResultSetMetadataReq req) {
		Operation operation = m_operations.get(key(req.getOperationHandle().getOperationId()));
		TGetResultSetMetadataResp response = new TGetResultSetMetadataResp(success());
		response.setSchema(new TTableSchema(operation.m_columns));
		return response;
	}

	/** Up to maxRows rows from where the last fetch ended: rows for V1, columns for V6. */
	public TFetchResultsResp FetchResults(TFetchResultsReq req) throws Exception {
		Operation operation = m_operations.get(key(req.getOperationHandle().getOperationId()));
		if (TOperationState.FINISHED_STATE != operation.m_state) {
			throw new SQLException("The operation is " + operation.m_state + ": " + operation.m_error);
		}
		List<Object[]> block = operation.m_rows.subList(operation.m_fetched,
				(int) Math.min(operation.m_rows.size(), operation.m_fetched + req.getMaxRows()));
		TRowSet rowSet = new TRowSet(operation.m_fetched, new ArrayList<>());
		operation.m_fetched += block.size();
		for (Object[] row : operation.m_session.columnar() ? List.<Object[]>of() : block) {
			TRow tRow = new TRow(new ArrayList<>());
			for (int c = 0; c < row.length; c++) {
				int kind = kind(operation.m_columns.get(c));
				TBase value = (TBase) VALUE_TYPES[kind].getConstructor().newInstance();
				if (null != row[c]) {
					value.setFieldValue(value.fieldForId(1), row[c]);
				}
				TColumnValue columnValue = new TColumnValue();
				columnValue.setFieldValue(kind + 1, value);
				tRow.addToColVals(columnValue);
			}
			rowSet.addToRows(tRow);
		}
		for (int c = 0; operation.m_session.columnar() && c < operation.m_columns.size(); c++) {
			int kind = kind(operation.m_columns.get(c));
			List<Object> values = new ArrayList<>();
			BitSet nulls = new BitSet();
			for (Object[] row : block) {
				if (null == row[c]) {
					nulls.set(values.size());
				}
				values.add(null == row[c] ? NULL_PLACEHOLDERS[kind] : row[c]);
			}
			TBase column = (TBase) COLUMN_TYPES[kind].getConstructor().newInstance();
			column.setFieldValue(column.fieldForId(1), values);
			column.setFieldValue(column.fieldForId(2), ByteBuffer.wrap(nulls.toByteArray()));
			TColumn tColumn = new TColumn();
			tColumn.setFieldValue(kind + 1, column);
			rowSet.addToColumns(tColumn);
		}
		TFetchResultsResp response = new TFetchResultsResp(success());
		response.setResults(rowSet);
		return response;
	}

	private TOperationHandle register(Operation in_operation, TOperationType in_type) {
		THandleIdentifier id = newIdentifier();
		m_operations.put(key(id), in_operation);
		return new TOperationHandle(id, in_type, !in_operation.m_columns.isEmpty());
	}

	private void prepare(Operation in_operation, PreparedStatement in_statement) throws SQLException {
		in_operation.m_statement = in_statement;
		ResultSetMetaData metaData = in_statement.getMetaData();
		for (int i = 1; null != metaData && i <= metaData.getColumnCount(); i++) {
			in_operation.m_columns.add(column(metaData.getColumnLabel(i), metaData.getColumnType(i),
					metaData.getPrecision(i), metaData.getScale(i)));
		}
	}

	/** Runs a prepared statement and keeps its rows, each value as its kind wants it. */
	private static void run(Operation in_operation) {
		try {
			if (in_operation.m_statement.execute()) {
				ResultSet results = in_operation.m_statement.getResultSet();
				List<Object[]> rows = new ArrayList<>();
				while (results.next()) {
					Object[] row = new Object[in_operation.m_columns.size()];
					for (int c = 0; c < row.length; c++) {
						int kind = kind(in_operation.m_columns.get(c));
						Object value = STRING_KIND == kind ? results.getString(c + 1) : results.getObject(c + 1);
						row[c] = null == value || 0 == kind ? value : switch (kind) {
							case 1 -> ((Number) value).byteValue();
							case 2 -> ((Number) value).shortValue();
							case 3 -> ((Number) value).intValue();
							case 4 -> ((Number) value).longValue();
							case 5 -> ((Number) value).doubleValue();
							default -> value;
						};
					}
					rows.add(row);
				}
				in_operation.m_rows = rows;
			}
			in_operation.end(TOperationState.FINISHED_STATE, null);
		} catch (SQLException e) {
			in_operation.end(TOperationState.ERROR_STATE, e.getMessage());
		}
	}

	/** One row per column of the table: name, Impala type name, comment. */
	private void describe(Operation in_operation, String in_schema, String in_table) throws SQLException {
		for (String name : new String[] { "name", "type", "comment" }) {
			in_operation.m_columns.add(column(name, Types.VARCHAR, UNBOUNDED, 0));
		}
		DatabaseMetaData metaData = in_operation.m_session.connection().getMetaData();
		ResultSet columns = metaData.getColumns(null, in_schema, in_table.replaceAll("([\\\\%_])", "\\\\$1"), null);
		while (columns.next()) {
			TPrimitiveTypeEntry type = column("", columns.getInt("DATA_TYPE"), columns.getInt("COLUMN_SIZE"),
					columns.getInt("DECIMAL_DIGITS")).getTypeDesc().getTypes().get(0).getPrimitiveEntry();
			String typeName = type.getType().name().replace("_TYPE", "").toLowerCase();
			if (type.isSetTypeQualifiers()) {
				Map<String, TTypeQualifierValue> qualifiers = type.getTypeQualifiers().getQualifiers();
				typeName += TTypeId.DECIMAL_TYPE == type.getType() ? "(" + qualifiers.get("precision").getI32Value()
						+ "," + qualifiers.get("scale").getI32Value() + ")"
						: "(" + qualifiers.get("characterMaximumLength").getI32Value() + ")";
			}
			in_operation.m_rows.add(new Object[] { columns.getString("COLUMN_NAME"), typeName,
					columns.getString("REMARKS") });
		}
		in_operation.end(TOperationState.FINISHED_STATE, null);
	}

	/** An H2 column as Impala types it; a server below 2.0 had neither CHAR nor VARCHAR. */
	private TColumnDesc column(String in_name, int in_sqlType, int in_precision, int in_scale) {
		TTypeId type = switch (in_sqlType) {
			case Types.BOOLEAN -> TTypeId.BOOLEAN_TYPE;
			case Types.TINYINT -> TTypeId.TINYINT_TYPE;
			case Types.SMALLINT -> TTypeId.SMALLINT_TYPE;
			case Types.INTEGER -> TTypeId.INT_TYPE;
			case Types.BIGINT -> TTypeId.BIGINT_TYPE;
			case Types.REAL -> TTypeId.FLOAT_TYPE;
			case Types.FLOAT, Types.DOUBLE -> TTypeId.DOUBLE_TYPE;
			case Types.DECIMAL, Types.NUMERIC -> TTypeId.DECIMAL_TYPE;
			case Types.TIMESTAMP -> TTypeId.TIMESTAMP_TYPE;
			case Types.NULL -> TTypeId.NULL_TYPE;
			case Types.CHAR -> m_hasCharTypes ? TTypeId.CHAR_TYPE : TTypeId.STRING_TYPE;
			case Types.VARCHAR -> m_hasCharTypes && in_precision < UNBOUNDED ? TTypeId.VARCHAR_TYPE : TTypeId.STRING_TYPE;
			default -> TTypeId.STRING_TYPE;
		};
		TPrimitiveTypeEntry entry = new TPrimitiveTypeEntry(type);
		if (TTypeId.DECIMAL_TYPE == type) {
			entry.setTypeQualifiers(new TTypeQualifiers(Map.of("precision", TTypeQualifierValue.i32Value(in_precision),
					"scale", TTypeQualifierValue.i32Value(in_scale))));
		} else if (TTypeId.CHAR_TYPE == type || TTypeId.VARCHAR_TYPE == type) {
			entry.setTypeQualifiers(new TTypeQualifiers(Map.of("characterMaximumLength",
					TTypeQualifierValue.i32Value(in_precision))));
		}
		TTypeDesc typeDesc = new TTypeDesc(List.of(TTypeEntry.primitiveEntry(entry)));
		return new TColumnDesc(in_name, typeDesc, 0);
	}

	/** The index in VALUE_TYPES of the values of a column. */
	private static int kind(TColumnDesc in_column) {
		return switch (in_column.getTypeDesc().getTypes().get(0).getPrimitiveEntry().getType()) {
			case BOOLEAN_TYPE -> 0;
			case TINYINT_TYPE -> 1;
			case SMALLINT_TYPE -> 2;
			case INT_TYPE -> 3;
			case BIGINT_TYPE -> 4;
			case FLOAT_TYPE, DOUBLE_TYPE -> 5;
			default -> STRING_KIND;
		};
	}
}
