package com.wellerix.hivecommon.api;

import java.util.List;

import org.apache.thrift.TBase;

/**
 * One fetched block in column format (protocol V6): each column holds its values and a bitmap of
 * its nulls, eight rows to a byte. The null bit is read at the cursor that parseRow moves.
 */
public class HS2v6Buffer extends HS2Buffer {

	public int m_bitIndexInCurrentNullByte;
	public int m_indexInNullArray;
	public boolean m_hasParsedFirstRow;

	@Override
	public int getNumRows() {
		if (0 == m_hiveServer2Buffer.getResults().getColumnsSize()) {
			return 0;
		}
		// Every column holds the same number of rows, so the first column's value count is the row
		// count.
		return ((List<?>) valueField(column(0), 1)).size();
	}

	@Override
	protected Object getValue(int column, int row) {
		TBase values = column(column);
		// In a typed column, field 1 is the values and field 2 the null bitmap.
		byte[] nulls = (byte[]) valueField(values, 2);
		// The bit is read at the cursor, not at row, so parseRow must have moved it to this row
		// first. A missing or short bitmap reads as not NULL.
		if (null != nulls && m_indexInNullArray < nulls.length
				&& 0 != (nulls[m_indexInNullArray] & (1 << m_bitIndexInCurrentNullByte))) {
			return null;
		}
		return ((List<?>) valueField(values, 1)).get(row);
	}

	/** The typed column (TStringColumn, TI32Column...) that a TColumn holds. */
	private TBase column(int column) {
		// TColumn is a union holding one typed column.
		return (TBase) m_hiveServer2Buffer.getResults().getColumns().get(column).getFieldValue();
	}
}
