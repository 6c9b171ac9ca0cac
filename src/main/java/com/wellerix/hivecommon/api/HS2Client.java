/*
 * Wraps a HiveServer2 Thrift client and exposes session handling, query execution, row fetching
 * and catalog metadata for the driver's data engine. The constructor opens a session, which learns
 * the server version; every later choice between the older row-based results and the v6 columnar
 * results depends on that version. executeStatement runs a query and polls its status until it
 * finishes, fetchNRows or fetchRows then pull blocks into a RowsetBuffer built by
 * makeRowsetBuffer, and closeOperation releases the server operation. Metadata calls such as
 * getColumns, getSchemas and getTables run SHOW or DESCRIBE statements, or the Thrift GetTables
 * call, through the same execute, fetch and close path. Most metadata failures become posted
 * warnings with empty results instead of thrown exceptions.
 */
package com.wellerix.hivecommon.api;

import com.wellerix.dsi.core.impl.DSIDriverSingleton;
import com.wellerix.dsi.dataengine.utilities.ColumnMetadata;
import com.wellerix.dsi.dataengine.utilities.DataWrapper;
import com.wellerix.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.wellerix.dsi.exceptions.OperationCanceledException;
import com.wellerix.hivecommon.DatabaseMeatadataInfo;
import com.wellerix.hivecommon.HiveJDBCSettings;
import com.wellerix.hivecommon.core.HiveJDBCCommonDriver;
import com.wellerix.hivecommon.dataengine.HiveJDBCPlaceholderTable;
import com.wellerix.hivecommon.dataengine.metadata.HiveCommonColumnMetadata;
import com.wellerix.hivecommon.dataengine.metadata.HiveCommonTablesMetadataSourceRow;
import com.wellerix.hivecommon.dataengine.metadata.MetadataUtils;
import com.wellerix.hivecommon.exceptions.HiveJDBCMessageKey;
import com.wellerix.support.ILogger;
import com.wellerix.support.IWarningListener;
import com.wellerix.support.LogUtilities;
import com.wellerix.support.Warning;
import com.wellerix.support.WarningCode;
import com.wellerix.support.exceptions.ErrorException;

import java.net.SocketTimeoutException;
import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hive.service.cli.thrift.TCancelOperationReq;
import org.apache.hive.service.cli.thrift.TCloseOperationReq;
import org.apache.hive.service.cli.thrift.TCloseOperationResp;
import org.apache.hive.service.cli.thrift.TCloseSessionReq;
import org.apache.hive.service.cli.thrift.TColumn;
import org.apache.hive.service.cli.thrift.TColumnDesc;
import org.apache.hive.service.cli.thrift.TExecuteStatementReq;
import org.apache.hive.service.cli.thrift.TExecuteStatementResp;
import org.apache.hive.service.cli.thrift.TFetchOrientation;
import org.apache.hive.service.cli.thrift.TFetchResultsReq;
import org.apache.hive.service.cli.thrift.TFetchResultsResp;
import org.apache.hive.service.cli.thrift.TGetInfoReq;
import org.apache.hive.service.cli.thrift.TGetInfoType;
import org.apache.hive.service.cli.thrift.TGetOperationStatusReq;
import org.apache.hive.service.cli.thrift.TGetOperationStatusResp;
import org.apache.hive.service.cli.thrift.TGetResultSetMetadataReq;
import org.apache.hive.service.cli.thrift.TGetResultSetMetadataResp;
import org.apache.hive.service.cli.thrift.TGetTablesReq;
import org.apache.hive.service.cli.thrift.TGetTablesResp;
import org.apache.hive.service.cli.thrift.TOpenSessionReq;
import org.apache.hive.service.cli.thrift.TOpenSessionResp;
import org.apache.hive.service.cli.thrift.TOperationHandle;
import org.apache.hive.service.cli.thrift.TProtocolVersion;
import org.apache.hive.service.cli.thrift.TRow;
import org.apache.hive.service.cli.thrift.TRowSet;
import org.apache.hive.service.cli.thrift.TStatus;
import org.apache.hive.service.cli.thrift.TStatusCode;
import org.apache.hive.service.cli.thrift.TTypeEntry;
import org.apache.hive.service.cli.thrift.TTypeId;
import org.apache.hive.service.cli.thrift.TTypeQualifiers;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSaslClientTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

/**
 * Holds one server session per instance. executeStatement is synchronized on this object, but
 * cancelOperation is not, so another thread can cancel while a statement is being polled.
 */
public class HS2Client implements IHiveClient {

	protected HiveJDBCSettings m_settings;
	protected HS2ClientWrapper m_client;
	/**
	 * Response of the most recent OpenSession; its session handle is attached to every statement,
	 * GetInfo, GetTables and CloseSession request.
	 */
	protected TOpenSessionResp m_openSessionResp;
	/**
	 * Set after a successful OpenSession and cleared only after CloseSession and the transport
	 * close both succeed, so closeSession acts at most once per session.
	 */
	protected boolean m_hasOpenSession;
	protected String m_DBType;
	protected IWarningListener m_warningListener;
	private ILogger m_logger;
	/**
	 * Last query passed to executeStatement; getData hands it to the buffer when converting
	 * values.
	 */
	private String currentProcessingQuery;
	/**
	 * Product name and version reported by the server, filled in by openSession.
	 */
	protected DatabaseMeatadataInfo dbmdInfo;

	public HS2Client(HiveJDBCSettings settings, TProtocol protocol,
			ILogger logger, IWarningListener warningListener)
			throws ErrorException {
		m_settings = settings;
		m_DBType = m_settings.m_connDBType;
		m_client = new HS2ClientWrapper(protocol, logger);
		m_logger = logger;
		m_hasOpenSession = false;
		m_warningListener = warningListener;
		// The session must be opened first: openSession sets m_settings.m_serverVersion, which the
		// type checks below read.
		openSession();

		// Each optional Hive type is registered only when the server version supports it; CHAR,
		// VARCHAR and the nested ARRAY, MAP and STRUCT types are mapped to JDBC CHAR or VARCHAR.
		if (m_settings.m_platformVersionUtils
				.supportsTypeVarchar(m_settings.m_serverVersion)) {
			DataTypeUtilities.addHiveType(TTypeId.VARCHAR_TYPE, (short) Types.VARCHAR);
		}

		if (m_settings.m_platformVersionUtils
				.supportsTypeChar(m_settings.m_serverVersion)) {
			DataTypeUtilities.addHiveType(TTypeId.CHAR_TYPE, (short) Types.CHAR);
		}

		if (m_settings.m_platformVersionUtils
				.supportsNestedDataTypes(m_settings.m_serverVersion)) {
			DataTypeUtilities.addHiveType(TTypeId.ARRAY_TYPE, (short) Types.VARCHAR);
			DataTypeUtilities.addHiveType(TTypeId.MAP_TYPE, (short) Types.VARCHAR);
			DataTypeUtilities.addHiveType(TTypeId.STRUCT_TYPE, (short) Types.VARCHAR);
		}
		try {
			// Switches the session to the configured schema; quoteIdentifier protects names that
			// contain backticks.
			closeOperation(executeStatement("USE " + quoteIdentifier(m_settings.m_Schema), null));
		} catch (Exception e) {
			m_warningListener.postWarning(new Warning(
					WarningCode.GENERAL_WARNING,
					101,
					HiveJDBCMessageKey.DATABASE_TABLE_GENERAL_ERR.name(),
					new String[] { e.getMessage() }));
			// If the schema cannot be selected, a warning is posted and the session continues in
			// "default" rather than failing the connection.
			m_settings.m_Schema = "default";
		}
	}

	public void cancelOperation(HiveExecutionContext context) {
		try {
			// Cancels through the handle from the execute response, so it works even before
			// m_fetchResultsReq exists.
			TCancelOperationReq tCancelOperationReq = new TCancelOperationReq();
			tCancelOperationReq.setOperationHandle(context.m_executeResponse
					.getOperationHandle());
			// The flag is raised before the request so the status polling loop in
			// executeStatementInternal stops on its next check even if the cancel request fails.
			context.m_isCanceled.set(true);
			m_client.CancelOperation(tCancelOperationReq);
			// Waits one second after the request before returning; any failure here is posted as a
			// warning, never thrown.
			Thread.sleep(1000);
		} catch (Exception e) {
			m_warningListener.postWarning(new Warning(WarningCode.GENERAL_WARNING,
					101,
					HiveJDBCMessageKey.HIVE_OPERATION_CANCELLATION_ERR.name(), 
					new String[] {e.getMessage()}));
		}
	}

	public void checkFetchErrors(RowsetBuffer fetchedRowset)
			throws ErrorException {
		// Reads the status of the block that fetchNRows last stored in the buffer, so it is only
		// meaningful after a fetch.
		HS2Buffer buffer = (HS2Buffer) fetchedRowset.m_buffer;
		if (TStatusCode.ERROR_STATUS.equals(buffer.m_hiveServer2Buffer
				.getStatus().getStatusCode())) {
			throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
					HiveJDBCMessageKey.CONN_FETCH_RESULT_ERR.name(), "Buffer Fetch Error");
		}
	}

	public void closeOperation(HiveExecutionContext context) {
		// Does nothing when no operation is open, such as a statement that was canceled or never
		// finished, because m_fetchResultsReq is only set once execution finishes.
		if (context.m_hasOpenOperation) {
			try {
				TCloseOperationReq tCloseOperationReq = new TCloseOperationReq();
				tCloseOperationReq
						.setOperationHandle(context.m_fetchResultsReq
								.getOperationHandle());
				// The flag is cleared before the request, so a failed close is not retried by
				// later calls; failures are logged and posted as warnings, never thrown.
				context.m_hasOpenOperation = false;
				TCloseOperationResp tCloseOperationResp = m_client
						.CloseOperation(tCloseOperationReq);
				if (TStatusCode.ERROR_STATUS == tCloseOperationResp.getStatus()
						.getStatusCode()) {
					LogUtilities.logError(
							buildExceptionFromTStatus(
									HiveJDBCMessageKey.HIVE_OPERATION_CLOSING_ERR.name(),
									tCloseOperationResp.getStatus()),
							m_logger);
					m_warningListener.postWarning(buildWarningFromTStatus(
							HiveJDBCMessageKey.HIVE_OPERATION_CLOSING_ERR.name(),
							tCloseOperationResp.getStatus()));
				}
			} catch (Exception e) {
				LogUtilities.logError(e, m_logger);
				m_warningListener.postWarning(new Warning(WarningCode.GENERAL_WARNING,
						101,
						HiveJDBCMessageKey.HIVE_OPERATION_CLOSING_ERR.name(),
						new String[] {e.getMessage()}));
			}
		}
	}

	public void closeSession() throws ErrorException {
		if (m_hasOpenSession) {
			try {
				TCloseSessionReq tCloseSessionReq = new TCloseSessionReq();
				tCloseSessionReq.setSessionHandle(m_openSessionResp
						.getSessionHandle());
				// Closes the server session and then the transport; any failure leaves
				// m_hasOpenSession true and is rethrown as a session error with the cause
				// attached.
				m_client.CloseSession(tCloseSessionReq);
				//close the transport
				if (null != m_client && null != m_client.getInputProtocol() &&
						null != m_client.getInputProtocol().getTransport()) {
					m_client.getInputProtocol().getTransport().close();
				}
				m_hasOpenSession = false;
			} catch (Exception e) {
				ErrorException eee =
						HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
								HiveJDBCMessageKey.CONN_SESSION_ERR.name(),
								"Close Session Error");
				eee.initCause(e);
				throw eee;
			}
		}
	}

	public void disconnect() throws ErrorException {
		ErrorException sessionError = null;
		try {
			closeSession();
		} catch (Exception e) {
			// A session close failure is held back so the transport close below still runs.
			ErrorException ee =
					HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
							HiveJDBCMessageKey.CONN_DICONNECT_ERR.name(), e.getMessage());
			ee.initCause(e);
			sessionError = ee;
		}
		// Closes the transport even when closing the session failed, and again when closeSession
		// already did so or had no open session; a session error is thrown after that.
		try {
			//close the transport
			if (null != m_client && null != m_client.getInputProtocol() &&
					null != m_client.getInputProtocol().getTransport()) {
				m_client.getInputProtocol().getTransport()
						.close();
			}
		} catch (Exception e) {
			ErrorException ee =
					HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
							HiveJDBCMessageKey.CONN_DICONNECT_ERR.name(), e.getMessage());
			ee.initCause(e);
			throw ee;
		}
		if (null != sessionError) {
			throw sessionError;
		}
	}

	public HiveExecutionContext executeStatement(String query,
			IExecutorUtility currentProcessingTask) throws ErrorException {
		synchronized (this) {
			// The query text is recorded and executed inside one lock on this client, so
			// concurrent statements are serialized and currentProcessingQuery matches the
			// statement being run.
			currentProcessingQuery = query;
			return executeStatementInternal(query, currentProcessingTask);
		}

	}

	public void fetchNRows(HiveExecutionContext context,
			RowsetBuffer fetchedRowsetBuffer, int nRows)
			throws ErrorException, OperationCanceledException {
		try {
			// With v6 results a new block replaces the previous one, so the null-bitmap cursor
			// used by parseRow is reset to the first bit of the first byte.
			if (m_settings.m_platformVersionUtils
					.supportsV6Protocol(m_settings.m_serverVersion)) {
				HS2v6Buffer buffer = (HS2v6Buffer) fetchedRowsetBuffer.m_buffer;
				buffer.m_bitIndexInCurrentNullByte = 0;
				buffer.m_indexInNullArray = 0;
				buffer.m_hasParsedFirstRow = false;
			}
			// Reuses the request built by executeStatementInternal; only the block size changes
			// between calls.
			TFetchResultsReq tFetchResultsReq = context.m_fetchResultsReq;
			tFetchResultsReq.setMaxRows(nRows);
			HS2Buffer buffer = (HS2Buffer) fetchedRowsetBuffer.m_buffer;
			try {
				buffer.m_hiveServer2Buffer =
						m_client.FetchResults(tFetchResultsReq);
			} catch (TException e) {
				// A transport failure closes the operation before the fetch error is thrown, so
				// the server operation is not left open.
				closeOperation(context);
				ErrorException eee =
						HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
								HiveJDBCMessageKey.HIVE_ROW_FETCHING_ERR.name(),
								e.getMessage());
				eee.initCause(e);
				throw eee;
			}
			// Marked open again so that closeOperation calls below and later ones still send the
			// close request.
			context.m_hasOpenOperation = true;
			if (TStatusCode.SUCCESS_STATUS == buffer.m_hiveServer2Buffer
					.getStatus().getStatusCode()
					|| TStatusCode.SUCCESS_WITH_INFO_STATUS == buffer.m_hiveServer2Buffer
					.getStatus().getStatusCode()) {
				fetchedRowsetBuffer.m_numRows = buffer.getNumRows();
				// An empty block is the end-of-results signal: for example, blocks of 1000, 1000
				// and 0 rows give two true values and then false, and the operation is closed
				// right after the empty block.
				fetchedRowsetBuffer.m_serverHasMoreRows = 0 < fetchedRowsetBuffer.m_numRows;
				if (!fetchedRowsetBuffer.m_serverHasMoreRows) {
					closeOperation(context);
				}
			}
			// An error status becomes either an OperationCanceledException, when the server
			// message mentions cancelling in either spelling, or an exception built from the
			// status; the operation is closed in both cases.
			if (TStatusCode.ERROR_STATUS ==
					buffer.m_hiveServer2Buffer.getStatus().getStatusCode()) {
				try {
					if (null != buffer.m_hiveServer2Buffer.getStatus()
							.getErrorMessage()) {
						String upperCaseErrorMsg =
								buffer.m_hiveServer2Buffer.getStatus().getErrorMessage()
										.toUpperCase();
						if (upperCaseErrorMsg.contains("CANCELED")
								|| upperCaseErrorMsg.contains("CANCELLED")) {
							throw new OperationCanceledException(101,
									HiveJDBCMessageKey.HIVE_QUERY_EXE_CANCEL.name());
						}
					}
					throw buildExceptionFromTStatus(
							HiveJDBCMessageKey.HIVE_ROW_FETCHING_ERR.name(), buffer.m_hiveServer2Buffer.getStatus());
				} finally {
					closeOperation(context);
				}
			}
		} catch (OperationCanceledException e) {
			throw e;
		} catch (ErrorException e) {
			throw e;
		} catch (Exception e) {
			ErrorException ee =
					HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
							HiveJDBCMessageKey.HIVE_ROW_FETCHING_ERR.name(), "Row Fetching Error");
			ee.initCause(e);
			throw ee;
		}
	}

	public void fetchRows(HiveExecutionContext context,
			RowsetBuffer fetchedRowsetBuffer) throws ErrorException,
			OperationCanceledException {
		// Fetches one block of the configured size; callers loop on m_serverHasMoreRows.
		fetchNRows(context, fetchedRowsetBuffer,
				m_settings.m_rowsFetchedPerBlock);
	}

	public ArrayList<String> getCatalogs() throws ErrorException {
		// Returns a single entry, the configured database type, as the only catalog.
		ArrayList<String> catalogs = new ArrayList<String>();
		try {
			catalogs.add(m_DBType);
		} catch (Exception e) {
			ErrorException ee =
					HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
							HiveJDBCMessageKey.HIVE_METADATA_CATALOG_ERR.name(), "Catalog Metadata Error");
			ee.initCause(e);
			throw ee;
		}
		return catalogs;
	}

	public ArrayList<HiveCommonColumnMetadata> getColumns(String schemaName,
			String tableName) {
		ArrayList<HiveCommonColumnMetadata> columns = new ArrayList<HiveCommonColumnMetadata>();
		try {
			// A table name containing a backslash yields an empty list without any query being
			// sent.
			if (tableName.contains("\\")){
				return new ArrayList<HiveCommonColumnMetadata>();
			}
			String schemaTableName;
			// A null or empty schema is replaced by the current session schema when building the
			// DESCRIBE target, but the original schemaName is still stored in each column.
			if (null == schemaName || schemaName.equals("")) {
				schemaTableName = quoteIdentifier(getCurrentSchema()) + ".";
			} else {
				schemaTableName = quoteIdentifier(schemaName) + ".";
			}

			String query =
					"DESCRIBE " + schemaTableName + quoteIdentifier(tableName);
			HiveExecutionContext context = executeStatement(query, null);
			if (null == context) {
				return new ArrayList<HiveCommonColumnMetadata>();
			}
			// DESCRIBE output is read as three string columns: column name, type name and comment.
			RowsetBuffer buffer = makeRowsetBuffer();
			do {
				fetchNRows(context, buffer, m_settings.m_rowsFetchedPerBlock);
				checkFetchErrors(buffer);
				List<String> colNames = new ArrayList<String>();
				List<String> dataTypes = new ArrayList<String>();
				List<String> comments = new ArrayList<String>();
				// v6 results arrive as whole columns, so the three value lists are taken at once;
				// older results are read row by row through the buffer.
				if (m_settings.m_platformVersionUtils
						.supportsV6Protocol(m_settings.m_serverVersion)) {
					colNames =
							((HS2Buffer) buffer.m_buffer).m_hiveServer2Buffer
									.getResults().getColumns().get(0).getStringVal().getValues();
					dataTypes =
							((HS2Buffer) buffer.m_buffer).m_hiveServer2Buffer
									.getResults().getColumns().get(1).getStringVal().getValues();
					comments =
							((HS2Buffer) buffer.m_buffer).m_hiveServer2Buffer
									.getResults().getColumns().get(2).getStringVal().getValues();
				} else {
					int numRows = ((HS2Buffer) buffer.m_buffer).getNumRows();
					for (int i = 0; i < numRows; i++) {
						colNames.add(((HS2Buffer) buffer.m_buffer).getString(i, 0));
						dataTypes.add(((HS2Buffer) buffer.m_buffer).getString(i, 1));
						comments.add(((HS2Buffer) buffer.m_buffer).getString(i, 2));
					}
				}
				for (int i = 0; i < colNames.size(); i++) {
					// stop fetch the column names if the data type is empty
					String typeName = dataTypes.get(i);
					// Upper-casing the type name before mapping lets the Hive type text be matched
					// case-insensitively; the upper-cased text is also kept as the column's type
					// name.
					if ((null != typeName) && (0 != typeName.length())){
						typeName = typeName.toUpperCase();
						short sqlType = DataTypeUtilities.mapHiveTypeNameToSqltype(
								typeName, DatabaseMetaData.columnNullableUnknown, m_settings);
						columns.add(DataTypeUtilities.createColumn(
								((HiveJDBCCommonDriver) DSIDriverSingleton.getInstance())
										.getCatalogName(),
								schemaName, tableName, colNames.get(i), comments.get(i),
								sqlType, typeName, DatabaseMetaData.columnNullableUnknown, m_settings));
					} else {
						// Clearing the flag also ends the outer do-while, so no further blocks are
						// fetched once an empty type is met.
						buffer.m_serverHasMoreRows = false;
						break;
					}
				}
			} while (buffer.m_serverHasMoreRows);
			// Reached only after the loop ends; any exception skips it, posts a warning and
			// returns an empty list instead.
			closeOperation(context);
			return columns;
		} catch (Exception e) {
			m_warningListener.postWarning(new Warning(WarningCode.GENERAL_WARNING,
					101,
					HiveJDBCMessageKey.DATABASE_TABLE_GENERAL_ERR.name(), new String[] {e.getMessage()}));
		}
		return new ArrayList<HiveCommonColumnMetadata>();
	}

	public ArrayList<HiveCommonColumnMetadata> getColumns(
			Map<MetadataSourceColumnTag, String> filters,
			ArrayList<String> patterns) {
		return null;
	}

	public String getCurrentSchema() {
		// Reads under the settings lock that setCurrentSchema also uses.
		synchronized (m_settings) {
			return m_settings.m_Schema;
		}
	}

	public boolean getData(int column, long offset, long requestedLength,
			DataWrapper data, CurrentBufferContext bufferContext)
					throws ErrorException {
		// Reads a value from the current row of the buffer the context points at, using the SQL
		// type recorded for that column index.
		HS2Buffer buffer = (HS2Buffer) bufferContext.m_currentBuffer.m_buffer;
		short sqlType = bufferContext.m_columnTypes[column];
		return buffer.getData(column, offset, requestedLength, data,
				bufferContext.m_currentRowInBuffer, sqlType,currentProcessingQuery, m_settings.m_platformVersionUtils,
				m_settings.m_serverVersion);
	}

	public DatabaseMeatadataInfo getDatabaseMetadataInfo() {
		return dbmdInfo;
	}

	public ArrayList<ColumnMetadata> getResultSetMetadata(HiveExecutionContext context)
			throws ErrorException {
		try {
			// Requests the result schema through the execute response's operation handle, so it
			// can be called before any fetch.
			TGetResultSetMetadataReq tGetResultSetMetadataReq = new TGetResultSetMetadataReq();
			tGetResultSetMetadataReq.setOperationHandle(context.m_executeResponse
					.getOperationHandle());
			TGetResultSetMetadataResp tGetResultSetMetadataResp = m_client
					.GetResultSetMetadata(tGetResultSetMetadataReq);
			// As in fetchNRows, an error status whose message mentions cancelling becomes an
			// OperationCanceledException; any other error is built from the status, and the
			// operation is closed either way.
			if (TStatusCode.ERROR_STATUS == tGetResultSetMetadataResp
					.getStatus().getStatusCode()) {
				try {
					if (null != tGetResultSetMetadataResp.getStatus().getErrorMessage()) {
						String errorMsg = tGetResultSetMetadataResp.getStatus().getErrorMessage().toUpperCase();
						if (errorMsg.contains("CANCELED") || errorMsg.contains("CANCELLED")) {
							throw new OperationCanceledException(101,
									HiveJDBCMessageKey.HIVE_QUERY_EXE_CANCEL.name());
						}
					}
					throw buildExceptionFromTStatus(
							HiveJDBCMessageKey.HIVE_METADATA_RESULTSET_ERR.name(), tGetResultSetMetadataResp.getStatus());
				} finally {
					closeOperation(context);
				}
			}
			List<TColumnDesc> columns = tGetResultSetMetadataResp.getSchema().getColumns();
			ArrayList<ColumnMetadata> columnMetadataSource = new ArrayList<ColumnMetadata>(
					columns.size());
			for (TColumnDesc column : columns) {
				// Only the first type entry of each column is used, and its primitive type picks
				// the SQL type, so nested types are reported by that first entry alone.
				TTypeEntry primitiveTypeEntry = column.getTypeDesc().getTypes()
						.get(0);
				// Builds a type name with length, precision and scale where the server supplies
				// them, for example VARCHAR(255).
				String columnTypeName = fullColumnTypeNameBuilder(primitiveTypeEntry);
				columnMetadataSource.add(DataTypeUtilities.createColumn(
						((HiveJDBCCommonDriver) DSIDriverSingleton.getInstance())
								.getCatalogName(),
								null, null, column.getColumnName(), null, DataTypeUtilities
								.mapHiveTypeToSqlType(primitiveTypeEntry.getPrimitiveEntry().getType()), columnTypeName,
								DatabaseMetaData.columnNullableUnknown, m_settings));
			}
			return columnMetadataSource;
		} catch (ErrorException e) {
			throw e;
		} catch (Exception e) {
			ErrorException ee =
					HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
							HiveJDBCMessageKey.HIVE_METADATA_RESULTSET_ERR.name(), "Metadata Result Set Error");
			ee.initCause(e);
			throw ee;
		}
	}

	public ArrayList<String> getSchemas() throws ErrorException {
		try {
			// Returns the database names in sorted order, as runCatalogFunction sorts them.
			return runCatalogFunction("SHOW DATABASES");
		} catch (Exception e) {
			ErrorException ee =
					HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
							HiveJDBCMessageKey.HIVE_METADATA_SCHEMA_ERR.name(), "Schema Metadata Error");
			ee.initCause(e);
			throw ee;
		}
	}

	public short getStringColumnSize() {
		return m_settings.m_stringColumnSize;
	}

	// ********************* Create Place Holder begin *************************//

	/*
	 * Create a placeholder table from the columns of the given table.
	 */
	public HiveJDBCPlaceholderTable getTable(String catalog, String schema,
			String table) throws ErrorException {
		// A null catalog is accepted; any other catalog must equal the platform catalog ignoring
		// case, otherwise null is returned.
		if (catalog != null
				&& !catalog.equalsIgnoreCase(m_settings.m_platformCatalog)) {
			return null;
		}
		if (schema == null || schema.equals("")) {
			schema = getCurrentSchema();
		}
		// getColumns turns errors into warnings and an empty list, so a failed lookup and a table
		// with no columns both give null here.
		ArrayList<HiveCommonColumnMetadata> columns = getColumns(schema, table);
		if (null != columns && columns.isEmpty() == false) {
			return new HiveJDBCPlaceholderTable(columns);
		}
		return null;
	}

	// **************************Create Place Holder Done
	// *************************//

	public ArrayList<HiveCommonTablesMetadataSourceRow> getTables(String schemaName)
			throws ErrorException {
		ArrayList<HiveCommonTablesMetadataSourceRow> result = new ArrayList<HiveCommonTablesMetadataSourceRow>();
		if (schemaName == null || schemaName.equals("")) {
			schemaName = getCurrentSchema();
		}
		try {

			// Every table name from SHOW TABLES becomes a row with the given schema, the fixed
			// type value "TABLE" and null as the last field; any failure posts a warning and
			// returns the rows collected so far, which is an empty list.
			ArrayList<String> showTables = 
					runCatalogFunction("SHOW TABLES in " + quoteIdentifier(schemaName));
			for (String tableName : showTables) {
				result.add(new HiveCommonTablesMetadataSourceRow(schemaName, tableName, "TABLE", null));
			}
		} catch (Exception e) {
			m_warningListener.postWarning(new Warning(WarningCode.GENERAL_WARNING,
					101,
					HiveJDBCMessageKey.DATABASE_TABLE_GENERAL_ERR.name(), 
					new String[] {e.getMessage()}));
		}
		return result;
	}

	public ArrayList<HiveCommonTablesMetadataSourceRow> getTables(
			Map<MetadataSourceColumnTag, String> filters,
			ArrayList<String> functionFilters) throws ErrorException {
		// If catalog and schema are switched, the schema is passed in the
		// catalog filter
		String schema = filters.get(isSwitchRestrict() ? 
				MetadataSourceColumnTag.CATALOG_NAME : MetadataSourceColumnTag.SCHEMA_NAME);
		String tableName = filters.get(MetadataSourceColumnTag.TABLE_NAME);

		if (null != schema) {
			schema =
					MetadataUtils.EscapeWildCard(schema, MetadataUtils.CATALOG_FUNC_WILDCARD_CHARS, '\\');
		}
		if (null != tableName) {
			tableName =
					MetadataUtils.EscapeWildCard(tableName, MetadataUtils.CATALOG_FUNC_WILDCARD_CHARS, '\\');
		}
		// Exact filter values take precedence; a pattern is used only where the matching filter is
		// absent.
		if (null != functionFilters) {
			if (null == schema) {
				int schemaOrCatalogIndex =
						isSwitchRestrict() ?
								MetadataUtils.CATALOG_PATTERN_IDX : MetadataUtils.SCHEMA_PATTERN_IDX;
				schema = functionFilters.get(schemaOrCatalogIndex);
			}
			if (null == tableName) {
				tableName = functionFilters.get(MetadataUtils.TABLE_PATTERN_IDX);
			}
		}
		// A server that cannot filter by pattern lists the tables of every schema, and the
		// patterns are matched here.
		if (!m_settings.m_pushdownCatalogFunctionFilters) {
			ArrayList<HiveCommonTablesMetadataSourceRow> result = new ArrayList<HiveCommonTablesMetadataSourceRow>();
			// Runs SHOW DATABASES, then SHOW TABLES for each database that matches the schema
			// pattern, keeping the tables whose names match the table pattern.
			for (String schemaName : getSchemas()) {
				if (MetadataUtils.matchesPattern(schema, schemaName)) {
					for (HiveCommonTablesMetadataSourceRow row : getTables(schemaName)) {
						if (MetadataUtils.matchesPattern(tableName, row.m_tableName)) {
							result.add(row);
						}
					}
				}
			}
			return result;
		}
		TOperationHandle tTablesOperationHandle = null;
		try {
			ArrayList<HiveCommonTablesMetadataSourceRow> result = new ArrayList<HiveCommonTablesMetadataSourceRow>();
			TGetTablesReq tGetTablesReq = new TGetTablesReq();
			// Only the schema and table names given are set, so an absent one leaves that
			// criterion out of the server request.
			if (null != schema) {
				tGetTablesReq.setSchemaName(schema);
				tGetTablesReq.setSchemaNameIsSet(true);
			}
			if (null != tableName) {
				tGetTablesReq.setTableName(tableName);
				tGetTablesReq.setTableNameIsSet(true);
			}
			tGetTablesReq.setSessionHandle(m_openSessionResp.getSessionHandle());
			tGetTablesReq.setSessionHandleIsSet(true);
			TGetTablesResp tGetTablesResp = m_client.GetTables(tGetTablesReq);
			// Kept outside the try block's inner scope so the error path can still close the
			// operation.
			tTablesOperationHandle = tGetTablesResp.getOperationHandle();

			TFetchResultsReq tFetchResultsReq = new TFetchResultsReq();
			tFetchResultsReq.setOperationHandle(tTablesOperationHandle);
			// Fetches in blocks of the configured size until a block comes back empty.
			tFetchResultsReq.setMaxRows(m_settings.m_rowsFetchedPerBlock);

			TFetchResultsResp fetchResultsResp = null;
			TRowSet tRowSet = null;
			boolean hasMoreRows = false;
			do {
				fetchResultsResp = m_client.FetchResults(tFetchResultsReq);
				tRowSet = fetchResultsResp.getResults();
				// GetTables rows follow the JDBC getTables layout; columns 1 to 4 are copied and
				// column 0, the catalog, is skipped. The v6 row count is taken from the table-name
				// column.
				if (m_settings.m_platformVersionUtils
						.supportsV6Protocol(m_settings.m_serverVersion)) {
					List<TColumn> columns = tRowSet.getColumns();
					int rowsFetchedCount = columns.get(2).getStringVal()
							.getValuesSize();
					hasMoreRows = 0 < rowsFetchedCount;
					for (int i = 0; i < rowsFetchedCount; i++) {
						result.add(new HiveCommonTablesMetadataSourceRow(columns.get(1)
								.getStringVal().getValues().get(i), columns.get(2)
								.getStringVal().getValues().get(i), columns.get(3)
								.getStringVal().getValues().get(i), columns.get(4)
								.getStringVal().getValues().get(i)));
					}
				} else {
					// Older results carry rows with one value per column, read at the same
					// positions 1 to 4.
					hasMoreRows = 0 < tRowSet.getRowsSize();
					for (TRow tRow : tRowSet.getRows()) {
						result.add(new HiveCommonTablesMetadataSourceRow(tRow.getColVals()
								.get(1).getStringVal().getValue(), tRow.getColVals()
								.get(2).getStringVal().getValue(), tRow.getColVals()
								.get(3).getStringVal().getValue(), tRow.getColVals()
								.get(4).getStringVal().getValue()));
					}
				}
			} while (hasMoreRows);
			// The operation is closed once the last, empty block is read.
			TCloseOperationReq tCloseOperationReq = new TCloseOperationReq();
			tCloseOperationReq.setOperationHandle(tTablesOperationHandle);
			m_client.CloseOperation(tCloseOperationReq);
			return result;
		} catch (Exception e) {
			// An operation whose read failed is closed here, so that it does not stay open on the
			// server; a warning with an empty list is returned.
			if (null != tTablesOperationHandle) {
				try {
					m_client.CloseOperation(new TCloseOperationReq(tTablesOperationHandle));
				} catch (Exception closeError) {
					LogUtilities.logError(closeError, m_logger);
				}
			}
			// report a warning and return an empty result instead of failing
			m_warningListener.postWarning(new Warning(WarningCode.GENERAL_WARNING,
					101, HiveJDBCMessageKey.DATABASE_TABLE_GENERAL_ERR.name(),
					new String[] {e.getMessage()}));
			return new ArrayList<HiveCommonTablesMetadataSourceRow>();
		}
	}

	public IWarningListener getWarningListener() {
		return m_warningListener;
	}

	public boolean isSwitchRestrict() {
		// When true, catalog and schema are swapped, and getTables reads the schema from the
		// catalog filter.
		return m_settings.m_switchCataANDSchema;
	}

	public RowsetBuffer<HS2Buffer> makeRowsetBuffer() {
		RowsetBuffer<HS2Buffer> newBuffer = new RowsetBuffer<HS2Buffer>();
		// v6 servers send columnar results with null bitmaps, so they get HS2v6Buffer; callers
		// also cast it to HS2Buffer.
		if (m_settings.m_platformVersionUtils
				.supportsV6Protocol(m_settings.m_serverVersion)) {
			newBuffer.m_buffer = new HS2v6Buffer();
		} else {
			newBuffer.m_buffer = new HS2Buffer();
		}
		return newBuffer;
	}

	public void parseRow(CurrentBufferContext bufferContext)
			throws ErrorException {
		// Only v6 buffers track a position in the null bitmap; older buffers need no per-row work.
		if (m_settings.m_platformVersionUtils
				.supportsV6Protocol(m_settings.m_serverVersion)) {
			HS2v6Buffer buffer =
					(HS2v6Buffer) bufferContext.m_currentBuffer.m_buffer;
			// The first row after a fetch starts at bit 0 of byte 0, and each later row moves one
			// bit on; rows 0 to 7 use byte 0 and row 8 uses bit 0 of byte 1.
			if (!buffer.m_hasParsedFirstRow) {
				// first row
				buffer.m_hasParsedFirstRow = true;
				buffer.m_bitIndexInCurrentNullByte = 0;
				buffer.m_indexInNullArray = 0;
			} else {
				if (++buffer.m_bitIndexInCurrentNullByte == 8) {
					buffer.m_bitIndexInCurrentNullByte = 0;
					buffer.m_indexInNullArray++;
				}
			}
		}
	}

	public void setCurrentSchema(String schema) {
		// Writes under the same lock getCurrentSchema reads with.
		synchronized (m_settings) {
			m_settings.m_Schema = schema;
		}
	}

	// ******************** helper functions *****************************
	protected ErrorException buildExceptionFromTStatus(String
			errorContext, TStatus tStatus) {
		// Informational messages from the status are preferred as message arguments; otherwise the
		// error message and error code are used.
		if(null != tStatus.getInfoMessages() && tStatus.getInfoMessages()
				.size()>0){
			String[] messages = new
					String[tStatus.getInfoMessages().size()];
			tStatus.getInfoMessages().toArray(messages);
			return
					HiveJDBCCommonDriver.s_HiveMessages.createGeneralException
							(errorContext,
									messages);
		}
		return
				HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(errorContext,
						new
								String[] {tStatus.getErrorMessage(),
								Integer.toString(tStatus.getErrorCode())});
	}

	/**
	 * Opens with protocol V1 first, since the server version is not yet known, then asks the
	 * server for its version and name.
	 */
	protected void openSession() throws ErrorException {
		try {
			TOpenSessionReq tOpenSessionReq = new TOpenSessionReq();
			tOpenSessionReq.setClient_protocol(TProtocolVersion.HIVE_CLI_SERVICE_PROTOCOL_V1);
			tOpenSessionReq.setClient_protocolIsSet(true);

			// pass the delegation user to the server
			if (null != m_settings.m_delegationUID) {
				Map<String, String> configuration = new HashMap<String, String>();
				configuration.put(m_settings.m_platformDelegationUIDPropertyKey,
						m_settings.m_delegationUID);
				tOpenSessionReq.setConfiguration(configuration);
			}

			m_openSessionResp = m_client.OpenSession(tOpenSessionReq);
			m_hasOpenSession = true;

			String productVersion = null;
			// deduce the server version from CLI_DBMS_VER
			TGetInfoReq tGetInfoReq = new TGetInfoReq();
			tGetInfoReq.setInfoType(TGetInfoType.CLI_DBMS_VER);
			tGetInfoReq.setInfoTypeIsSet(true);
			tGetInfoReq.setSessionHandle(m_openSessionResp.getSessionHandle());
			tGetInfoReq.setSessionHandleIsSet(true);
			productVersion = m_client.GetInfo(tGetInfoReq).getInfoValue()
					.getStringValue();

			// Puts the numeric part first and keeps only the first two dash-separated parts:
			// "2.1.0-abc" stays as it is, "abc-2.1.0" becomes "2.1.0-abc", and "2.1.0-x-y" becomes
			// "2.1.0-x".
			String[] seperatedInfos = productVersion.split("-");
			if (seperatedInfos.length > 1){
				try{
					Integer.parseInt(seperatedInfos[0].substring(0,1));
					productVersion = seperatedInfos[0] +"-"+seperatedInfos[1];
				} catch (NumberFormatException e){
					productVersion = seperatedInfos[1] +"-"+seperatedInfos[0];
				}
			}
			TGetInfoReq tGetInfoReqForDBMSName = new TGetInfoReq();
			tGetInfoReqForDBMSName.setInfoType(TGetInfoType.CLI_DBMS_NAME);
			tGetInfoReqForDBMSName.setInfoTypeIsSet(true);
			tGetInfoReqForDBMSName.setSessionHandle(m_openSessionResp.getSessionHandle());
			tGetInfoReqForDBMSName.setSessionHandleIsSet(true);
			String productName = m_client.GetInfo(tGetInfoReqForDBMSName).getInfoValue()
					.getStringValue();
			dbmdInfo = new DatabaseMeatadataInfo(productName, productVersion);
			// The parsed version is stored in the shared settings, and later protocol and type
			// checks all read it.
			m_settings.m_serverVersion =
					m_settings.m_platformVersionUtils.parseServerVersion(productVersion);
			// Checked here since the server version, which the
			// PushdownCatalogFunctionFilters depends on, is known now
			if (!m_settings.m_platformVersionUtils
					.supportPushdownCatalogFilter(m_settings.m_serverVersion)) {
				// Pushdown is only ever turned off here, never on, so a setting of false is kept
				// whatever the server supports.
				m_settings.m_pushdownCatalogFunctionFilters = false;
			}
			//Now that we have the right server version, establish the session again with the correct protocol.
			if (m_settings.m_platformVersionUtils
					.supportsV6Protocol(m_settings.m_serverVersion)) {
				//Close the old one so we don't litter the server
				TCloseSessionReq tCloseSessionReq = new TCloseSessionReq();
				tCloseSessionReq.setSessionHandle(m_openSessionResp
						.getSessionHandle());
				tCloseSessionReq.setSessionHandleIsSet(true);
				// Closes the V1 session and reopens with V6 using the same request, configuration
				// included; the new handle replaces the old one in m_openSessionResp.
				m_client.CloseSession(tCloseSessionReq);
				//Set the correct protocol version
				tOpenSessionReq.setClient_protocol(TProtocolVersion.HIVE_CLI_SERVICE_PROTOCOL_V6);
				//Ask again in v6 land.
				m_openSessionResp = m_client.OpenSession(tOpenSessionReq);
				m_hasOpenSession = true;
			}
		} catch (Exception e) {
			// Any failure, including on the GetInfo calls, becomes a session error with the cause
			// attached.
			ErrorException eee =
					HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
							HiveJDBCMessageKey.CONN_SESSION_ERR.name());
			eee.initCause(e);
			throw eee;
		}
	}

	protected ArrayList<String> runCatalogFunction(String cmd)
			throws ErrorException, Exception {
		ArrayList<String> result = new ArrayList<String>();
		// Runs the command, collects the first column of every fetched block until an empty block
		// arrives, closes the operation and sorts the values.
		HiveExecutionContext context = executeStatement(cmd, null);
		RowsetBuffer buffer = makeRowsetBuffer();
		do {
			fetchNRows(context, buffer, m_settings.m_rowsFetchedPerBlock);
			checkFetchErrors(buffer);
			if (m_settings.m_platformVersionUtils
					.supportsV6Protocol(m_settings.m_serverVersion)) {
				result.addAll(((HS2Buffer) buffer.m_buffer).m_hiveServer2Buffer
						.getResults().getColumns().get(0).getStringVal().getValues());
			} else {
				int numRows = ((HS2Buffer) buffer.m_buffer).getNumRows();
				for (int i = 0; i < numRows; i++) {
					result.add(((HS2Buffer) buffer.m_buffer).getString(i, 0));
				}
			}
		} while (buffer.m_serverHasMoreRows);
		closeOperation(context);
		Collections.sort(result);
		return result;
	}


	private Warning buildWarningFromTStatus(String errorContext,
			TStatus tStatus) {
		// Builds a warning with the same choice of arguments as buildExceptionFromTStatus.
		if (null != tStatus.getInfoMessages() && tStatus.getInfoMessages()
				.size() > 0) {
			String[] messages = new
					String[tStatus.getInfoMessages().size()];
			tStatus.getInfoMessages().toArray(messages);
			return new Warning(WarningCode.GENERAL_WARNING,
					101, errorContext, messages);
		}
		return new Warning(WarningCode.GENERAL_WARNING, 101, errorContext,
				new
						String[] {tStatus.getErrorMessage(),
						Integer.toString(tStatus.getErrorCode())});
	}

	private HiveExecutionContext executeStatementInternal(String query,
			IExecutorUtility currentProcessingTask) throws ErrorException {
		try {
			HiveExecutionContext context = new HiveExecutionContext();
			TExecuteStatementReq tExecuteStatementReq = new TExecuteStatementReq();
			tExecuteStatementReq.setSessionHandle(m_openSessionResp
					.getSessionHandle());
			tExecuteStatementReq.setStatement(query);
			// Servers that support it run statements asynchronously, and the loop below then polls
			// until the operation finishes.
			if (m_settings.m_platformVersionUtils
					.supportsAsynchronousOperations(m_settings.m_serverVersion)) {
				tExecuteStatementReq.setRunAsyncIsSet(true);
				tExecuteStatementReq.setRunAsync(true);
			}
			// A missing task or a query timeout of 0 uses the connection's default timeout; any
			// other value is set directly on the socket.
			if (null == currentProcessingTask
					|| currentProcessingTask.getQueryTimeout() == 0) {
				// Without a query timeout, use the default value for the
				// socket timeout.
				setSocketTimeout(m_settings.m_timeout);
			} else {
				setSocketTimeout(currentProcessingTask.getQueryTimeout());
			}
			TExecuteStatementResp tExecuteStatementResp = m_client.ExecuteStatement(tExecuteStatementReq);
			context.m_executeResponse = tExecuteStatementResp;
			// The task gets the context right away so a cancel from another thread can find the
			// operation handle.
			if (null != currentProcessingTask) {
				currentProcessingTask.setExeContext(context);
				// If a cancel arrived before the context existed, it is replayed now;
				// m_isManualCanceled then makes this method return the context without preparing a
				// fetch.
				if (currentProcessingTask.isCancellationMissed()) {
					context.m_isManualCanceled.set(true);
					cancelOperation(context);
					currentProcessingTask.unSetCancellationMissed();
				}
			}
			if (TStatusCode.ERROR_STATUS == tExecuteStatementResp.getStatus()
					.getStatusCode()) {
				throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
						HiveJDBCMessageKey.HIVE_QUERY_EXE_ERR.name(), 
						new String[] {Integer.toString(tExecuteStatementResp.getStatus().getErrorCode()),
								tExecuteStatementResp.getStatus().toString(), query});
			}
			TGetOperationStatusReq tGetOperationStatusReq = new TGetOperationStatusReq();
			// An error status is checked first; a success without an operation handle is reported
			// as a possibly corrupted table.
			if (tExecuteStatementResp.getOperationHandle() == null) {
				throw 
				HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.DATABASE_TABLE_GENERAL_ERR.name(),
						new String[] {"Table Might Be Corrupted"});

			}
			tGetOperationStatusReq.setOperationHandle(tExecuteStatementResp
					.getOperationHandle());
			tGetOperationStatusReq.setOperationHandleIsSet(true);
			TGetOperationStatusResp tGetOperationStatusResp = m_client.GetOperationStatus(tGetOperationStatusReq);
			boolean finished = false;
			// Polls until the operation finishes, fails, or cancelOperation sets m_isCanceled; the
			// pending states and STILL_EXECUTING sleep 1 ms between status requests.
			while (!context.m_isCanceled.get() && !finished) {
				if (TStatusCode.SUCCESS_STATUS == tGetOperationStatusResp
						.getStatus().getStatusCode()
						|| TStatusCode.SUCCESS_WITH_INFO_STATUS == tGetOperationStatusResp
						.getStatus().getStatusCode()) {
					switch (tGetOperationStatusResp.getOperationState()) {
					case CLOSED_STATE:
						throw 
						HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
								HiveJDBCMessageKey.HIVE_QUERY_EXE_CLOSED_SERVER.name(), new String[] {query});
					case CANCELED_STATE:
						throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException
						(HiveJDBCMessageKey.HIVE_QUERY_EXE_CANCEL_SERVER.name(), new String[] {query});
					case ERROR_STATE:
						throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
								HiveJDBCMessageKey.HIVE_QUERY_EXE_ERR.name(), new String[] {tGetOperationStatusResp.getOperationState().toString(),
										tGetOperationStatusResp.getErrorMessage(), query});
					case UKNOWN_STATE:
						throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.HIVE_QUERY_EXE_INVALID_STATE.name(), 
								new String[] {query});
					case PENDING_STATE:
					case RUNNING_STATE:
					case INITIALIZED_STATE:
						Thread.sleep(1);
						tGetOperationStatusResp = m_client
								.GetOperationStatus(tGetOperationStatusReq);
						break;
					case FINISHED_STATE:
						finished = true;
					}
				} else if (TStatusCode.ERROR_STATUS == tGetOperationStatusResp
						.getStatus().getStatusCode()) {
					throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
							HiveJDBCMessageKey.HIVE_QUERY_EXE_ERR.name(), 
							new String[] {Integer.toString(tGetOperationStatusResp.getStatus().getErrorCode()),
									tGetOperationStatusResp.getStatus().toString(), query});
				} else if (TStatusCode.INVALID_HANDLE_STATUS ==
						tGetOperationStatusResp.getStatus().getStatusCode()) {
					throw
					HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
							HiveJDBCMessageKey.HIVE_QUERY_INVALID_OPERATION_HANDLE.name(),
							new String[] {query});
				} else if (TStatusCode.STILL_EXECUTING_STATUS == tGetOperationStatusResp
						.getStatus().getStatusCode()) {
					Thread.sleep(1);
					tGetOperationStatusResp = m_client.GetOperationStatus(tGetOperationStatusReq);
				} else {
					throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.HIVE_QUERY_EXE_UNRECOGNIZED_STATUS_CODE.name(), new String[] {query});
				}
			}
			// A canceled or unfinished statement returns a context without m_fetchResultsReq and
			// with m_hasOpenOperation false, so closeOperation later does nothing for it.
			if (context.m_isManualCanceled.get() || !finished) {
				return context;
			}
			// Fetches always move forward from the last row read, using the execute response's
			// operation handle.
			context.m_fetchResultsReq = new TFetchResultsReq();
			context.m_fetchResultsReq
			.setOrientation(TFetchOrientation.FETCH_NEXT);
			context.m_fetchResultsReq
			.setOperationHandle(tExecuteStatementResp
					.getOperationHandle());
			context.m_hasOpenOperation = true;
			return context;
		} catch (ErrorException e) {
			throw e;
		}catch (Exception e) {
			// A transport error caused by a socket timeout is reported as a socket timeout error
			// naming the query; other errors become a general execution error.
			if (e instanceof TTransportException && null != e.getCause() && e.getCause() instanceof SocketTimeoutException) {
				ErrorException ee =
						HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_SOCKETTIMEOUT_ERR.name(), new String[] {query});
				ee.initCause(e);
				throw ee;
			}
			ErrorException ee =
					HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.HIVE_QUERY_EXE_ERR.name(), 
							new String[] {query});
			ee.initCause(e);
			throw ee;
		}
	}

	private static String quoteIdentifier(String name) {
		// Wraps the name in backticks and doubles any backtick inside, so a`b becomes `a``b`.
		return "`" + name.replace("`", "``") + "`";
	}

	private String fullColumnTypeNameBuilder(TTypeEntry primitiveTypeEntry) {
		TTypeQualifiers typeQualifiers =
				primitiveTypeEntry.getPrimitiveEntry().getTypeQualifiers();
		TTypeId ttypeId = primitiveTypeEntry.getPrimitiveEntry().getType();

		// Each qualifier is used only when the server version supports it; CHAR(10), VARCHAR(255)
		// and DECIMAL(10, 2) are typical results.
		if (m_settings.m_platformVersionUtils
				.supportsCharLength(m_settings.m_serverVersion)) {
			if (ttypeId.name().equalsIgnoreCase("CHAR_TYPE") && null != typeQualifiers) {
				int charLength = typeQualifiers.getQualifiers().get("characterMaximumLength").getI32Value();
				return "CHAR(" + charLength + ")";
			}
		}
		if (m_settings.m_platformVersionUtils
				.supportsVarcharLength(m_settings.m_serverVersion)) {
			if (ttypeId.name().equalsIgnoreCase("VARCHAR_TYPE") && null != typeQualifiers) {
				int varcharLength = typeQualifiers.getQualifiers().get("characterMaximumLength").getI32Value();
				return "VARCHAR(" + varcharLength + ")";
			}
		}
		if (m_settings.m_platformVersionUtils
				.supportsDecimalPrecisionAndScale(m_settings.m_serverVersion)) {
			if (ttypeId.name().equalsIgnoreCase( "DECIMAL_TYPE") && null != typeQualifiers) {
				int decimalPrecision = typeQualifiers.getQualifiers().get("precision").getI32Value();
				int decimalScale = typeQualifiers.getQualifiers().get("scale").getI32Value();
				return "DECIMAL(" + decimalPrecision + ", " + decimalScale + ")";
			}
		}
		// Types without supported qualifiers yield the literal string "null".
		return "null";
	}

	private void setSocketTimeout(int timeout) throws ErrorException {
		TSocket explicitSocket = null;
		// Finds the socket beneath either a plain socket transport or a SASL transport wrapped
		// around one.
		if (m_client.getOutputProtocol().getTransport() instanceof TSocket) {
			explicitSocket =
					(TSocket) m_client.getOutputProtocol().getTransport();
		} else if (m_client.getOutputProtocol().getTransport() instanceof TSaslClientTransport) {
			TSaslClientTransport transport =
					(TSaslClientTransport) m_client.getOutputProtocol().getTransport();
			if (transport.getUnderlyingTransport() instanceof TSocket) {
				explicitSocket =
						(TSocket) transport.getUnderlyingTransport();
			}
		}
		if (null != explicitSocket) {
			explicitSocket.setTimeout(timeout);
		} else {
			// Any other transport cannot take a timeout, and a socket timeout error with no
			// arguments is thrown.
			throw
			HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_SOCKETTIMEOUT_ERR.name(), new String[]{});
		}
	}

}
