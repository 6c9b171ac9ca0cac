/*
 * Exercises the client's catalog calls against servers reporting 2.3.0 and 1.2.0, with schemas and
 * tables built for the purpose. It also checks the wildcard escaping helper on its own. Table
 * listings are compared through names(), which turns each row into "schema.table".
 */
package com.wellerix.impala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellerix.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.wellerix.hivecommon.api.IHiveClient;
import com.wellerix.hivecommon.core.HiveJDBCCommonConnection;
import com.wellerix.hivecommon.dataengine.metadata.HiveCommonColumnMetadata;
import com.wellerix.hivecommon.dataengine.metadata.HiveCommonTablesMetadataSourceRow;
import com.wellerix.hivecommon.dataengine.metadata.MetadataUtils;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CatalogJobTest {

	/** Pushed down to the server at 2.3.0; listed through SHOW and matched by the driver at 1.2.0. */
	@Test
	public void answersTheCatalogFunctions() throws Exception {
		for (String version : new String[] { "2.3.0", "1.2.0" }) {
			HiveJDBCCommonConnection connection = StandIn.connect(version);
			StandIn.run(connection, "CREATE SCHEMA IF NOT EXISTS s1", "CREATE SCHEMA IF NOT EXISTS s2",
					"CREATE TABLE IF NOT EXISTS s1.t_a (id INT, name VARCHAR(20) COMMENT 'the name')",
					"CREATE TABLE IF NOT EXISTS s1.t_b (id INT)", "CREATE TABLE IF NOT EXISTS s1.tx (id INT)",
					"CREATE TABLE IF NOT EXISTS s2.t_a (id INT)");
			IHiveClient client = connection.getClient();
			assertEquals(List.of("Impala"), client.getCatalogs());
			assertTrue(client.getSchemas().containsAll(List.of("default", "s1", "s2")));
			// The filter list holds the catalog, schema and table patterns at indexes 0, 1 and 2.
			// 't\_%' escapes the underscore, so it matches t_a and t_b but not s1.tx, whose second
			// letter is 'x'.
			assertEquals(List.of("s1.t_a", "s1.t_b", "s2.t_a"), names(client.getTables(Map.of(),
					new ArrayList<>(Arrays.asList(null, "s%", "t\\_%")))));
			assertEquals(List.of("s1.t_a", "s1.t_b", "s1.tx"),
					names(client.getTables(Map.of(MetadataSourceColumnTag.SCHEMA_NAME, "s1"), null)));
			// The test expects no table for a TABLE_NAME restriction of 't%', although 't%' as a
			// pattern would match several tables.
			assertEquals(List.of(), names(client.getTables(Map.of(MetadataSourceColumnTag.TABLE_NAME, "t%"),
					new ArrayList<>(Arrays.asList(null, "s%", null)))));

			List<HiveCommonColumnMetadata> columns = client.getColumns("s1", "t_a");
			assertEquals(List.of("id", "name"), columns.stream().map(column -> column.m_name).toList());
			// The column 'name' is Types.VARCHAR on both servers, but its type name is VARCHAR(20)
			// only from 2.x. ImpalaServer reports STRING below 2.0, which has no VARCHAR.
			assertEquals(Types.VARCHAR, columns.get(1).m_sqlType);
			assertEquals(version.startsWith("2") ? "VARCHAR(20)" : "STRING", columns.get(1).m_typeName);
			assertEquals("the name", columns.get(1).m_remarks);
			assertEquals(2, client.getTable("Impala", "s1", "t_a").getColumns().size());
			// A catalog other than Impala is expected to give null while a null catalog is
			// accepted, so in the next call only the missing table makes the result null.
			assertNull(client.getTable("Other", "s1", "t_a"));
			assertNull(client.getTable(null, "s1", "nosuch"));
			// A backslash in the table name is expected to give an empty column list rather than
			// an error.
			assertEquals(List.of(), client.getColumns("s1", "t\\a"));
			assertEquals("Impala", client.getDatabaseMetadataInfo().getProductName());
			connection.disconnect();

			// With CatalogSchemaSwitch set to 1, the CATALOG_NAME restriction is expected to
			// select a schema, so 's2' lists s2.t_a only.
			connection = StandIn.connect(version, "CatalogSchemaSwitch", "1");
			assertEquals(List.of("s2.t_a"), names(connection.getClient().getTables(
					Map.of(MetadataSourceColumnTag.CATALOG_NAME, "s2"), null)));
			connection.disconnect();
		}
	}

	@Test
	public void escapesWildcardsAndTheEscapeCharacter() {
		// Each '_', '%' and '\' gets a '\' in front of it: a_b%c\d becomes a\_b\%c\\d.
		assertEquals("a\\_b\\%c\\\\d", MetadataUtils.EscapeWildCard("a_b%c\\d", "%_", '\\'));
	}

	private static List<String> names(List<HiveCommonTablesMetadataSourceRow> in_tables) {
		return in_tables.stream().map(table -> table.m_schemaName + "." + table.m_tableName).toList();
	}
}
