package com.wellerix.hivecommon.api;

/**
 * One block of rows fetched from the server.
 */
public class RowsetBuffer<T> {

	public T m_buffer;
	/**
	 * moveToNextRow fetches the next block once the row index reaches this count.
	 */
	public int m_numRows;
	/** False once the server sent an empty block. */
	public boolean m_serverHasMoreRows;
}
