// Does the part of the host that loads the driver (a driver SDK, which is not to be had here):
// it connects, runs SQL, lists the schema's tables with their columns, and disconnects.

import com.wellerix.dsi.core.impl.DSIDriverSingleton;
import com.wellerix.dsi.core.interfaces.IEnvironment;
import com.wellerix.dsi.dataengine.utilities.ColumnMetadata;
import com.wellerix.dsi.dataengine.utilities.DataWrapper;
import com.wellerix.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.wellerix.hivecommon.api.IHiveClient;
import com.wellerix.hivecommon.core.HiveJDBCCommonConnection;
import com.wellerix.hivecommon.dataengine.HiveJDBCQueryExecutor;
import com.wellerix.hivecommon.dataengine.HiveJDBCResultSet;
import com.wellerix.hivecommon.dataengine.metadata.HiveCommonColumnMetadata;
import com.wellerix.hivecommon.dataengine.metadata.HiveCommonTablesMetadataSourceRow;
import com.wellerix.impala.core.ImpalaJDBCDriver;

import java.util.Map;
import java.util.StringJoiner;

public class ImpalaExample {

	/** Arguments: host, port, schema, then the SQL statements to run. */
	public static void main(String[] args) throws Exception {
		// The driver must be the singleton first: connect and the executor's constructor cast
		// DSIDriverSingleton.getInstance() to HiveJDBCCommonDriver for the catalog name, client
		// factory and query translator.
		DSIDriverSingleton.setInstance(new ImpalaJDBCDriver());
		IEnvironment environment = DSIDriverSingleton.getInstance().createEnvironment();
		HiveJDBCCommonConnection connection = (HiveJDBCCommonConnection) environment.createConnection();
		// Registered before connect, which passes the listener to the client factory; a listener
		// set afterwards would not reach the client.
		connection.registerWarningListener(warning -> System.out.println("Warning: " + warning));
		// Settings left out here take connect's defaults, such as no socket timeout and 10000 rows
		// fetched per block.
		connection.connect(Map.of("Host", args[0], "Port", args[1], "Schema", args[2]));
		for (int i = 3; i < args.length; i++) {
			System.out.println("> " + args[i]);
			// The SQL goes through the driver's query translator; execute returns null for a
			// statement without a result set and has already closed its operation.
			HiveJDBCResultSet rows = new HiveJDBCQueryExecutor(connection, args[i]).execute();
			if (null == rows) {
				continue;
			}
			StringJoiner header = new StringJoiner(" | ");
			for (ColumnMetadata column : rows.getSelectColumns()) {
				header.add(column.m_name + " " + column.m_typeName);
			}
			System.out.println(header);
			// One wrapper serves every cell; each getData overwrites its value, null included.
			DataWrapper data = new DataWrapper();
			while (rows.moveToNextRow()) {
				StringJoiner line = new StringJoiner(" | ");
				for (int c = 0; c < rows.getSelectColumns().size(); c++) {
					// Offset 0 with length -1 asks for a character value whole rather than in
					// pieces.
					rows.getData(c, 0, -1, data);
					line.add(String.valueOf(data.getValue()));
				}
				System.out.println(line);
			}
			rows.close();
		}
		IHiveClient client = connection.getClient();
		// Lists only the given schema's tables; null means no function filters.
		for (HiveCommonTablesMetadataSourceRow table :
				client.getTables(Map.of(MetadataSourceColumnTag.SCHEMA_NAME, args[2]), null)) {
			System.out.println("Table " + table.m_schemaName + "." + table.m_tableName);
			for (HiveCommonColumnMetadata column : client.getColumns(table.m_schemaName, table.m_tableName)) {
				System.out.println("  " + column.m_name + " " + column.m_typeName);
			}
		}
		connection.disconnect();
		environment.close();
	}
}
