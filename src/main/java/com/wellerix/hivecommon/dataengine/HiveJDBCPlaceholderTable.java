/*
 * Keeps the list it is given, not a copy, so getColumns returns that same list and changes to it
 * show through.
 */
package com.wellerix.hivecommon.dataengine;

import com.wellerix.hivecommon.dataengine.metadata.HiveCommonColumnMetadata;

import java.util.ArrayList;

/**
 * A table known by its columns.
 */
public class HiveJDBCPlaceholderTable {

	private final ArrayList<HiveCommonColumnMetadata> m_columns;

	public HiveJDBCPlaceholderTable(ArrayList<HiveCommonColumnMetadata> in_columns) {
		m_columns = in_columns;
	}

	public ArrayList<HiveCommonColumnMetadata> getColumns() {
		return m_columns;
	}
}
