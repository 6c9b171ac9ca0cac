package com.wellerix.hivecommon.api;

/**
 * Where a result stands: its current block, the row within it and its columns' java.sql.Types.
 */
public class CurrentBufferContext {

	public RowsetBuffer<HS2Buffer> m_currentBuffer;
	/**
	 * Starts at -1, so the first increment lands on row 0.
	 */
	public int m_currentRowInBuffer;
	/**
	 * Indexed by column from 0.
	 */
	public short[] m_columnTypes;
}
