package com.wellerix.hivecommon.api;

import com.wellerix.dsi.dataengine.utilities.DataWrapper;
import com.wellerix.hivecommon.IServerVersion;
import com.wellerix.hivecommon.IServerVersionUtils;
import com.wellerix.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;

import org.apache.hive.service.cli.thrift.TFetchResultsResp;
import org.apache.thrift.TBase;

/**
 * One fetched block in row format (protocol V1): each row holds one value per column.
 */
public class HS2Buffer {

	public TFetchResultsResp m_hiveServer2Buffer;

	public int getNumRows() {
		// Row format: the count is the number of row structs in the block.
		return m_hiveServer2Buffer.getResults().getRowsSize();
	}

	public String getString(int row, int column) {
		// getValue takes the column first, the reverse of this method's order.
		return (String) getValue(column, row);
	}

	/**
	 * Reads a column of the given row as its java.sql.Types type into data. A character value is
	 * read from offset, at most requestedLength characters of it (all of it when negative); the
	 * result says whether more of it remains.
	 */
	public boolean getData(int column, long offset, long requestedLength, DataWrapper data,
			int row, short sqlType, String query, IServerVersionUtils versionUtils,
			IServerVersion serverVersion) throws ErrorException {
		// NULL gives a null value and "no more data", whatever the column's type.
		Object value = getValue(column, row);
		if (null == value) {
			data.setValue(null);
			return false;
		}
		switch (sqlType) {
			case Types.SMALLINT:
				// Which boxed type arrives for SMALLINT depends on the server version.
				value = versionUtils.supportI16BufferForSmallInt(serverVersion) ?
						(Short) value : Short.valueOf(((Integer) value).shortValue());
				break;
			case Types.REAL:
				// FLOAT arrives as a double and is narrowed for Types.REAL.
				value = ((Double) value).floatValue();
				break;
			case Types.DECIMAL:
				// DECIMAL and TIMESTAMP arrive as text. BigDecimal and Timestamp.valueOf throw on
				// text they cannot parse.
				value = new BigDecimal((String) value);
				break;
			case Types.TIMESTAMP:
				value = Timestamp.valueOf((String) value);
				break;
			case Types.NULL:
				value = null;
				break;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.OTHER:
				String text = (String) value;
				// For "abcdef" with offset 2 and length 3, the result is "cde" and true, since 5 <
				// 6. An offset past the end gives "" and false.
				int start = (int) Math.min(offset, text.length());
				int end = requestedLength < 0 ?
						text.length() : (int) Math.min(text.length(), start + requestedLength);
				data.setValue(text.substring(start, end));
				return end < text.length();
		}
		// Other types pass through as the boxed value the server sent.
		data.setValue(value);
		return false;
	}

	/** The value of a column in a row, or null for NULL. */
	protected Object getValue(int column, int row) {
		// Each column value is a union; field 1 of the struct it holds is the value.
		return valueField((TBase) m_hiveServer2Buffer.getResults().getRows().get(row).getColVals()
				.get(column).getFieldValue(), 1);
	}

	/** A field of the struct that a union holds, or null when it is not set. */
	protected static Object valueField(TBase struct, int fieldId) {
		// An unset field means the server sent no value, and it is read as NULL.
		return struct.isSet(struct.fieldForId(fieldId)) ?
				struct.getFieldValue(struct.fieldForId(fieldId)) : null;
	}
}
