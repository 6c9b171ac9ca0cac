/*
 * Calls run in an order: executeStatement returns the execution context; for a result set,
 * getResultSetMetadata gives the columns and makeRowsetBuffer an empty block, then fetchRows
 * refills that block, parseRow follows each move of the row cursor and getData reads columns of
 * that row; closeOperation releases the operation. The catalog methods stand apart from
 * statements, and disconnect ends the client.
 */
package com.wellerix.hivecommon.api;

import com.wellerix.dsi.dataengine.utilities.ColumnMetadata;
import com.wellerix.dsi.dataengine.utilities.DataWrapper;
import com.wellerix.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.wellerix.hivecommon.DatabaseMeatadataInfo;
import com.wellerix.hivecommon.dataengine.HiveJDBCPlaceholderTable;
import com.wellerix.hivecommon.dataengine.metadata.HiveCommonColumnMetadata;
import com.wellerix.hivecommon.dataengine.metadata.HiveCommonTablesMetadataSourceRow;
import com.wellerix.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Map;

/**
 * A client of the server: statements, their results and the catalog functions.
 */
public interface IHiveClient {

	/**
	 * The task is passed so the client can read its timeout, hand it the new context and replay a
	 * cancel that came before the context existed.
	 */
	HiveExecutionContext executeStatement(String query, IExecutorUtility currentProcessingTask)
			throws ErrorException;

	void cancelOperation(HiveExecutionContext context);

	void closeOperation(HiveExecutionContext context);

	ArrayList<ColumnMetadata> getResultSetMetadata(HiveExecutionContext context)
			throws ErrorException;

	RowsetBuffer<HS2Buffer> makeRowsetBuffer();

	void fetchRows(HiveExecutionContext context, RowsetBuffer fetchedRowsetBuffer)
			throws ErrorException;

	void parseRow(CurrentBufferContext bufferContext) throws ErrorException;

	boolean getData(int column, long offset, long requestedLength, DataWrapper data,
			CurrentBufferContext bufferContext) throws ErrorException;

	ArrayList<String> getCatalogs() throws ErrorException;

	ArrayList<String> getSchemas() throws ErrorException;

	ArrayList<HiveCommonTablesMetadataSourceRow> getTables(
			Map<MetadataSourceColumnTag, String> filters, ArrayList<String> functionFilters)
			throws ErrorException;

	ArrayList<HiveCommonColumnMetadata> getColumns(String schemaName, String tableName);

	HiveJDBCPlaceholderTable getTable(String catalog, String schema, String table)
			throws ErrorException;

	DatabaseMeatadataInfo getDatabaseMetadataInfo();

	String getCurrentSchema();

	void disconnect() throws ErrorException;
}
