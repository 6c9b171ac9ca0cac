// Stand-in for the driver SDK, which is not to be had: only the members that the driver or its host calls.
package com.wellerix.dsi.dataengine.utilities;

/** A column's description, filled by the driver and read by the host. */
public class ColumnMetadata {

	public String m_catalogName;
	public String m_schemaName;
	public String m_tableName;
	public String m_name;
	public String m_remarks;
	public short m_sqlType;
	public String m_typeName;
	/** One of java.sql.DatabaseMetaData's columnNoNulls, columnNullable, columnNullableUnknown. */
	public int m_nullable;
	public int m_columnLength;
	public int m_precision;
	public int m_scale;
}
