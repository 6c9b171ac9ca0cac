package com.wellerix.hivecommon.api;

import com.wellerix.hivecommon.HiveJDBCSettings;
import com.wellerix.hivecommon.dataengine.metadata.HiveCommonColumnMetadata;

import java.sql.Types;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hive.service.cli.thrift.TTypeId;

/**
 * Maps the server's types onto java.sql.Types. VARCHAR, CHAR and the nested types are mapped only
 * once addHiveType adds them for a server that has them.
 */
public class DataTypeUtilities {

	/** In TTypeId order, so that STRING comes before the other types mapped to VARCHAR. */
	private static final Map<TTypeId, Short> s_hiveTypes = new EnumMap<TTypeId, Short>(TTypeId.class);

	/** A type name with a length or a precision and scale, such as "DECIMAL(10, 2)". */
	private static final Pattern QUALIFIERS = Pattern.compile("\\w+\\((\\d+)(?:,\\s*(\\d+))?\\)");

	static {
		addHiveType(TTypeId.BOOLEAN_TYPE, (short) Types.BOOLEAN);
		addHiveType(TTypeId.TINYINT_TYPE, (short) Types.TINYINT);
		addHiveType(TTypeId.SMALLINT_TYPE, (short) Types.SMALLINT);
		addHiveType(TTypeId.INT_TYPE, (short) Types.INTEGER);
		addHiveType(TTypeId.BIGINT_TYPE, (short) Types.BIGINT);
		addHiveType(TTypeId.FLOAT_TYPE, (short) Types.REAL);
		addHiveType(TTypeId.DOUBLE_TYPE, (short) Types.DOUBLE);
		addHiveType(TTypeId.STRING_TYPE, (short) Types.VARCHAR);
		addHiveType(TTypeId.TIMESTAMP_TYPE, (short) Types.TIMESTAMP);
		addHiveType(TTypeId.DECIMAL_TYPE, (short) Types.DECIMAL);
		addHiveType(TTypeId.NULL_TYPE, (short) Types.NULL);
	}

	/**
	 * A later call for the same server type replaces its earlier mapping.
	 */
	public static synchronized void addHiveType(TTypeId in_hiveType, short in_sqlType) {
		s_hiveTypes.put(in_hiveType, in_sqlType);
	}

	/** The java.sql.Types type of a server type; Types.OTHER, read as text, for an unmapped one. */
	public static synchronized short mapHiveTypeToSqlType(TTypeId in_hiveType) {
		return s_hiveTypes.getOrDefault(in_hiveType, (short) Types.OTHER);
	}

	/**
	 * The java.sql.Types type of a type name such as "INT", "DECIMAL(10,2)" or "ARRAY<INT>"; the
	 * nullability does not change it.
	 */
	public static short mapHiveTypeNameToSqltype(String in_typeName, int in_nullable,
			HiveJDBCSettings in_settings) {
		// "decimal(10,2)" gives "DECIMAL", and so DECIMAL_TYPE. "array<int>" gives "ARRAY", which
		// stays Types.OTHER until addHiveType maps ARRAY_TYPE.
		String baseName = in_typeName.split("[(<]")[0].trim().toUpperCase();
		try {
			// valueOf throws IllegalArgumentException for a name with no TTypeId; this is caught
			// below.
			return mapHiveTypeToSqlType(TTypeId.valueOf(baseName + "_TYPE"));
		} catch (IllegalArgumentException e) {
			return Types.OTHER;
		}
	}

	/**
	 * Describes a column. A type name of "null", which the server gives for a type without
	 * qualifiers, is replaced by the plain name of the type (INT, STRING...). The length,
	 * precision and scale come from the type name's qualifiers; a string without a length has
	 * the settings' string column size.
	 */
	public static HiveCommonColumnMetadata createColumn(String in_catalog, String in_schema,
			String in_table, String in_name, String in_remarks, short in_sqlType,
			String in_typeName, int in_nullable, HiveJDBCSettings in_settings) {
		HiveCommonColumnMetadata column = new HiveCommonColumnMetadata();
		column.m_catalogName = in_catalog;
		column.m_schemaName = in_schema;
		column.m_tableName = in_table;
		column.m_name = in_name;
		column.m_remarks = in_remarks;
		column.m_sqlType = in_sqlType;
		column.m_nullable = in_nullable;
		column.m_typeName = in_typeName;
		// The four-letter text "null", not a null reference.
		if ("null".equals(in_typeName)) {
			// This is the first match in TTypeId order. Types.INTEGER gives "INT", and
			// Types.VARCHAR gives "STRING" even once VARCHAR_TYPE is mapped.
			column.m_typeName = plainTypeName(in_sqlType);
		}
		Matcher qualifiers = QUALIFIERS.matcher(column.m_typeName);
		if (qualifiers.matches()) {
			// The whole name must match. "DECIMAL(10, 2)" gives precision and length 10 and scale
			// 2. "VARCHAR(20)" gives 20 and leaves the scale unset. "ARRAY<DECIMAL(10,2)>" does
			// not match.
			column.m_precision = column.m_columnLength = Integer.parseInt(qualifiers.group(1));
			if (null != qualifiers.group(2)) {
				column.m_scale = Integer.parseInt(qualifiers.group(2));
			}
		} else if (Types.VARCHAR == in_sqlType) {
			// Only VARCHAR falls back to the settings' size; other types without qualifiers keep
			// their length unset.
			column.m_columnLength = in_settings.m_stringColumnSize;
		}
		return column;
	}

	/** The name (INT, STRING...) of the first server type mapped to a java.sql.Types type. */
	private static synchronized String plainTypeName(short in_sqlType) {
		// EnumMap iterates in TTypeId order, so the same type always wins.
		for (Map.Entry<TTypeId, Short> type : s_hiveTypes.entrySet()) {
			// The Short is unboxed, so values are compared, not references.
			if (type.getValue() == in_sqlType) {
				return type.getKey().name().replace("_TYPE", "");
			}
		}
		// With no mapped type the name stays "null", and no qualifiers are read from it.
		return "null";
	}
}
