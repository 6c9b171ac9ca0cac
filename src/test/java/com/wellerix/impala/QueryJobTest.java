/*
 * Runs queries through HiveJDBCQueryExecutor and checks the values and column metadata returned on
 * both protocols. It also covers null bits in columnar blocks, reading a string in pieces and
 * server error text in exceptions. Without a server, it tests the JDBC escape translator and the
 * type-name to SQL type mapping.
 */
package com.wellerix.impala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.wellerix.dsi.dataengine.utilities.ColumnMetadata;
import com.wellerix.dsi.dataengine.utilities.DataWrapper;
import com.wellerix.hivecommon.api.DataTypeUtilities;
import com.wellerix.hivecommon.core.HiveJDBCCommonConnection;
import com.wellerix.hivecommon.dataengine.HiveJDBCQueryExecutor;
import com.wellerix.hivecommon.dataengine.HiveJDBCResultSet;
import com.wellerix.impala.querytranslation.ImpalaQueryTranslator;
import com.wellerix.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class QueryJobTest {

	/**
	 * One column per type that ImpalaServer maps. VARCHAR without a length is unbounded in H2, and
	 * the server reports it as STRING.
	 */
	private static final String TYPES = "CREATE TABLE mixed (b BOOLEAN, ti TINYINT, si SMALLINT, i INT, "
			+ "bi BIGINT, f REAL, d DOUBLE, dec DECIMAL(10,2), s VARCHAR, v VARCHAR(20), c CHAR(3), ts TIMESTAMP)";
	private static final String ROW = "(TRUE, 1, 2, 3, 4, 1.5, 2.5, 12.34, 'str', 'vc', 'abc', "
			+ "TIMESTAMP '2024-01-02 03:04:05')";

	@Test
	public void readsEveryTypeAcrossBlocksOnBothProtocols() throws Exception {
		for (String version : new String[] { "2.3.0", "1.4.0" }) {
			// With RowsFetchedPerBlock at 2, the five rows are expected to arrive in blocks of 2,
			// 2 and 1, so the all-NULL row (index 2) opens the second block.
			HiveJDBCCommonConnection connection = StandIn.connect(version, "RowsFetchedPerBlock", "2");
			List<List<Object>> rows = StandIn.run(connection, "DROP TABLE IF EXISTS mixed", TYPES,
					"INSERT INTO mixed VALUES " + ROW + ", " + ROW + ", (NULL, NULL, NULL, NULL, NULL, NULL, "
							+ "NULL, NULL, NULL, NULL, NULL, NULL), " + ROW + ", " + ROW,
					"SELECT m.*, NULL n FROM mixed m");
			assertEquals(5, rows.size());
			// Values come back as Java types per column. TINYINT is Byte, SMALLINT Short, BIGINT
			// Long, REAL Float, DECIMAL BigDecimal and TIMESTAMP Timestamp.
			assertEquals(Arrays.asList(true, (byte) 1, (short) 2, 3, 4L, 1.5f, 2.5, new BigDecimal("12.34"), "str",
					"vc", "abc", Timestamp.valueOf("2024-01-02 03:04:05"), null), rows.get(3));
			// The third inserted row is all NULLs, and with the extra NULL column that makes 13
			// nulls.
			assertEquals(Collections.nCopies(13, null), rows.get(2));

			HiveJDBCQueryExecutor executor = new HiveJDBCQueryExecutor(connection, "SELECT * FROM mixed");
			List<String> typeNames = version.startsWith("2") ?
					List.of("VARCHAR(20)", "CHAR(3)") : List.of("STRING", "STRING");
			List<ColumnMetadata> columns = executor.execute().getSelectColumns();
			assertEquals(List.of("b", "ti", "si", "i", "bi", "f", "d", "dec", "s", "v", "c", "ts"),
					columns.stream().map(column -> column.m_name).toList());
			// The DECIMAL type name is expected with ", " between precision and scale, unlike the
			// declared DECIMAL(10,2).
			assertEquals(List.of("BOOLEAN", "TINYINT", "SMALLINT", "INT", "BIGINT", "FLOAT", "DOUBLE",
					"DECIMAL(10, 2)", "STRING", typeNames.get(0), typeNames.get(1), "TIMESTAMP"),
					columns.stream().map(column -> column.m_typeName).toList());
			assertEquals(Types.DECIMAL, columns.get(7).m_sqlType);
			// CHAR(3) maps to Types.CHAR only where the server reports CHAR. Reported as STRING,
			// it maps to Types.VARCHAR.
			assertEquals(version.startsWith("2") ? Types.CHAR : Types.VARCHAR, columns.get(10).m_sqlType);
			connection.disconnect();
		}
	}

	@Test
	public void readsNullBitsPastTheFirstByte() throws Exception {
		// Ten rows per block and NULLIF at 9 put the only null at index 8 of the first block. That
		// is bit 8 of the null mask, in its second byte. Rows 7 to 12 check the values around it
		// and across the second block.
		HiveJDBCCommonConnection connection = StandIn.connect("2.3.0", "RowsFetchedPerBlock", "10");
		List<List<Object>> rows = StandIn.run(connection,
				"SELECT NULLIF(\"X\", 9) FROM SYSTEM_RANGE(1, 12)");
		assertEquals(Arrays.asList(7L, 8L, null, 10L, 11L, 12L),
				rows.stream().map(row -> row.get(0)).toList().subList(6, 12));
		connection.disconnect();
	}

	@Test
	public void readsPartsOfAString() throws Exception {
		HiveJDBCCommonConnection connection = StandIn.connect("2.3.0");
		HiveJDBCResultSet results = new HiveJDBCQueryExecutor(connection, "SELECT 'abcdef'").execute();
		DataWrapper data = new DataWrapper();
		assertTrue(results.moveToNextRow());
		// Reading 'abcdef' from offset 1 with length 3 gives "bcd" and true. Offset 4 with length
		// 5 runs past the end, giving "ef" and false. So the result is expected to be true while
		// characters remain after the piece read.
		assertTrue(results.getData(0, 1, 3, data));
		assertEquals("bcd", data.getValue());
		assertFalse(results.getData(0, 4, 5, data));
		assertEquals("ef", data.getValue());
		connection.disconnect();
	}

	@Test
	public void badSqlCarriesTheServerMessage() throws Exception {
		HiveJDBCCommonConnection connection = StandIn.connect("2.3.0");
		ErrorException error = assertThrows(ErrorException.class,
				() -> StandIn.run(connection, "SELECT * FROM no_such_table"));
		// The server's own message is expected in the exception; the assert prints it if it is
		// missing.
		assertTrue(error.getMessage(), error.getMessage().contains("Table \"no_such_table\" not found"));
		// The connection still works after the error, and {fn UCASE(...)} is expected to be
		// translated before the statement reaches the server.
		assertEquals(List.of(List.of("A")), StandIn.run(connection, "SELECT {fn UCASE('a')}"));
		connection.disconnect();
	}

	@Test
	public void translatesJdbcEscapes() {
		ImpalaQueryTranslator translator = new ImpalaQueryTranslator();
		assertEquals("SELECT UCASE(x), '2024-01-02', '03:04:05', '2024-01-02 03:04:05'",
				translator.translate("SELECT {fn UCASE(x)}, {d '2024-01-02'}, {t '03:04:05'}, "
						+ "{ts '2024-01-02 03:04:05'}"));
		assertEquals("SELECT * FROM a LEFT OUTER JOIN b ON a.x = b.x WHERE y LIKE '!%' ESCAPE '!'",
				translator.translate("SELECT * FROM {oj a LEFT OUTER JOIN b ON a.x = b.x} "
						+ "WHERE y LIKE '!%' {escape '!'}"));
		// The escape pattern allows no brace inside, so the inner CONCAT escape is replaced on the
		// first pass. The loop then repeats until nothing changes, which lets the outer UCASE
		// match on the second pass.
		assertEquals("SELECT UCASE(CONCAT(a, b))", translator.translate("SELECT {fn UCASE({fn CONCAT(a, b)})}"));
		// {call ...} is not among the translated escapes, so it passes through unchanged.
		assertEquals("SELECT {call f}", translator.translate("SELECT {call f}"));
	}

	@Test
	public void mapsTypeNamesWithParameters() {
		assertEquals(Types.DECIMAL, DataTypeUtilities.mapHiveTypeNameToSqltype("DECIMAL(10,2)", 2, null));
		assertEquals(Types.VARCHAR, DataTypeUtilities.mapHiveTypeNameToSqltype("STRING", 2, null));
		assertEquals(Types.INTEGER, DataTypeUtilities.mapHiveTypeNameToSqltype("INT", 2, null));
		// An unknown base type name such as GEOMETRY is expected to map to Types.OTHER, whatever
		// its parameters.
		assertEquals(Types.OTHER, DataTypeUtilities.mapHiveTypeNameToSqltype("GEOMETRY(1)", 2, null));
	}
}
