package com.wellerix.hivecommon.dataengine;

import com.wellerix.dsi.dataengine.utilities.ColumnMetadata;
import com.wellerix.dsi.dataengine.utilities.DataWrapper;
import com.wellerix.hivecommon.api.CurrentBufferContext;
import com.wellerix.hivecommon.api.HiveExecutionContext;
import com.wellerix.hivecommon.api.IHiveClient;
import com.wellerix.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * The rows of an executed statement, fetched block by block as the host moves through them.
 */
public class HiveJDBCResultSet {

	private final IHiveClient m_client;
	private final HiveExecutionContext m_context;
	private final ArrayList<ColumnMetadata> m_columns;
	private final CurrentBufferContext m_bufferContext = new CurrentBufferContext();

	HiveJDBCResultSet(IHiveClient in_client, HiveExecutionContext in_context) throws ErrorException {
		m_client = in_client;
		m_context = in_context;
		// Fetched once; the types are copied so that each row's reads need no lookup.
		m_columns = in_client.getResultSetMetadata(in_context);
		m_bufferContext.m_columnTypes = new short[m_columns.size()];
		for (int i = 0; i < m_columns.size(); i++) {
			m_bufferContext.m_columnTypes[i] = m_columns.get(i).m_sqlType;
		}
		m_bufferContext.m_currentBuffer = in_client.makeRowsetBuffer();
		// Set so the empty buffer is not taken as exhausted before the first fetch.
		m_bufferContext.m_currentBuffer.m_serverHasMoreRows = true;
		// The first increment lands on row 0.
		m_bufferContext.m_currentRowInBuffer = -1;
	}

	public ArrayList<ColumnMetadata> getSelectColumns() {
		return m_columns;
	}

	/** Moves to the next row, fetching the next block when this one is read; false at the end. */
	public boolean moveToNextRow() throws ErrorException {
		// A loop, because a fetched block may be empty. In a block of 3 rows, indexes 0 to 2 are
		// read, and at 3 the next block is fetched.
		while (++m_bufferContext.m_currentRowInBuffer >= m_bufferContext.m_currentBuffer.m_numRows) {
			if (!m_bufferContext.m_currentBuffer.m_serverHasMoreRows) {
				return false;
			}
			m_client.fetchRows(m_context, m_bufferContext.m_currentBuffer);
			// -1, so the loop's increment lands on row 0 of the new block.
			m_bufferContext.m_currentRowInBuffer = -1;
		}
		// Must run before getData reads the row.
		m_client.parseRow(m_bufferContext);
		return true;
	}

	/**
	 * Reads a column (from 0) of the current row into in_data; a character value from
	 * in_offset, at most in_maxLength characters (all when negative). Says whether more remains.
	 */
	public boolean getData(int in_column, long in_offset, long in_maxLength, DataWrapper in_data)
			throws ErrorException {
		return m_client.getData(in_column, in_offset, in_maxLength, in_data, m_bufferContext);
	}

	public void close() {
		// Releases the server's operation; no row can be read after it.
		m_client.closeOperation(m_context);
	}
}
