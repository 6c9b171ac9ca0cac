/*
 * Holds the schema, name, type and remarks of one table that a catalog call lists. The constructor
 * copies its four arguments, in order, into read-only public fields.
 */
package com.wellerix.hivecommon.dataengine.metadata;

/**
 * One table that a catalog function lists.
 */
public class HiveCommonTablesMetadataSourceRow {

	public final String m_schemaName;
	public final String m_tableName;
	public final String m_tableType;
	public final String m_remarks;

	public HiveCommonTablesMetadataSourceRow(String in_schemaName, String in_tableName,
			String in_tableType, String in_remarks) {
		m_schemaName = in_schemaName;
		m_tableName = in_tableName;
		m_tableType = in_tableType;
		m_remarks = in_remarks;
	}
}
