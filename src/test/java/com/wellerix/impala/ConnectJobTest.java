/*
 * Checks connecting to test servers of two version generations. It covers the protocol chosen by
 * version, a warning and fallback when the requested schema is missing, delegation to another user
 * and failure on a port where nothing listens. It also checks how ImpalaJDBCServerVersionUtils
 * maps version strings to known versions and feature flags.
 */
package com.wellerix.impala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.wellerix.hivecommon.api.HS2v6Buffer;
import com.wellerix.hivecommon.core.HiveJDBCCommonConnection;
import com.wellerix.impala.core.ImpalaJDBCServerVersion;
import com.wellerix.impala.core.ImpalaJDBCServerVersionUtils;
import com.wellerix.support.Warning;
import com.wellerix.support.exceptions.ErrorException;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ConnectJobTest {

	@Test
	public void connectsOnBothProtocolsAndFallsBackToDefaultSchema() throws Exception {
		// 2.3.0 and 1.4.0 fall on either side of supportsV6Protocol, which is asserted true for
		// Im_2_0_0 and false for Im_1_4_3.
		for (String version : new String[] { "2.3.0", "1.4.0" }) {
			List<Warning> warnings = new ArrayList<>();
			HiveJDBCCommonConnection connection =
					StandIn.connect(version, warnings::add, "Schema", "nosuch", "SocketTimeout", "30");
			// The unknown schema is expected to give exactly one warning naming it, with the
			// session staying in default.
			assertEquals(1, warnings.size());
			assertTrue(warnings.get(0).toString().contains("nosuch"));
			assertEquals("default", connection.getClient().getCurrentSchema());
			assertEquals(version, connection.getClient().getDatabaseMetadataInfo().getProductVersion());
			// The rowset buffer is expected to be an HS2v6Buffer only for the 2.x server. This
			// matches ImpalaServer, which sends columns to V6 sessions and rows to older ones.
			assertEquals(version.startsWith("2"),
					connection.getClient().makeRowsetBuffer().m_buffer instanceof HS2v6Buffer);
			assertEquals(List.of(List.of(1)), StandIn.run(connection, "SELECT 1"));
			connection.disconnect();
			// Once disconnected, the same connection is expected to throw ErrorException on any
			// statement.
			assertThrows(ErrorException.class, () -> StandIn.run(connection, "SELECT 1"));
		}
	}

	@Test
	public void runsAsTheDelegationUser() throws Exception {
		// DelegationUID is expected to make statements run as that user, so CURRENT_USER returns
		// alice.
		HiveJDBCCommonConnection connection = StandIn.connect("2.3.0", "DelegationUID", "alice");
		assertEquals(List.of(List.of("alice")), StandIn.run(connection, "SELECT CURRENT_USER"));
		connection.disconnect();
	}

	@Test
	public void failsWhereNothingListens() throws Exception {
		int port;
		// Binding port 0 gets a free port. Closing the socket at once leaves nothing listening
		// there, and the later Port setting overrides the default one in StandIn.connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		assertThrows(ErrorException.class, () -> StandIn.connect("2.3.0", "Port", Integer.toString(port)));
	}

	@Test
	public void serverVersionRules() {
		ImpalaJDBCServerVersionUtils utils = new ImpalaJDBCServerVersionUtils();
		// Versions that are not listed map to a nearby known one. For example, 2.1.0-x gives
		// Im_2_0_1 and 1.2.7 gives Im_1_2_4. 1.4.2 gives Im_1_4_0 but 1.4.3 gives itself, and 1.9
		// gives Im_1_4_3. An empty string and 3.0 both give Im_2_3_0, while 0.9 gives Im_1_0_1.
		assertEquals(ImpalaJDBCServerVersion.Im_2_0_1, utils.parseServerVersion("2.1.0-x"));
		assertEquals(ImpalaJDBCServerVersion.Im_1_2_4, utils.parseServerVersion("1.2.7"));
		assertEquals(ImpalaJDBCServerVersion.Im_1_4_3, utils.parseServerVersion("1.4.3"));
		assertEquals(ImpalaJDBCServerVersion.Im_1_4_0, utils.parseServerVersion("1.4.2"));
		assertEquals(ImpalaJDBCServerVersion.Im_1_4_3, utils.parseServerVersion("1.9"));
		assertEquals(ImpalaJDBCServerVersion.Im_2_3_0, utils.parseServerVersion(""));
		assertEquals(ImpalaJDBCServerVersion.Im_2_3_0, utils.parseServerVersion("3.0"));
		assertEquals(ImpalaJDBCServerVersion.Im_1_0_1, utils.parseServerVersion("0.9"));
		// The flags are asserted case by case. Catalog pushdown is false at Im_1_2_4 and true at
		// Im_1_3_0. Nested types are true at Im_2_2_0 and false at Im_2_0_1.
		assertTrue(utils.supportsV6Protocol(ImpalaJDBCServerVersion.Im_2_0_0));
		assertFalse(utils.supportsV6Protocol(ImpalaJDBCServerVersion.Im_1_4_3));
		assertFalse(utils.supportPushdownCatalogFilter(ImpalaJDBCServerVersion.Im_1_2_4));
		assertTrue(utils.supportPushdownCatalogFilter(ImpalaJDBCServerVersion.Im_1_3_0));
		assertTrue(utils.supportsTypeDecimal(ImpalaJDBCServerVersion.Im_1_4_0));
		assertFalse(utils.supportsTypeChar(ImpalaJDBCServerVersion.Im_1_4_3));
		assertTrue(utils.supportsNestedDataTypes(ImpalaJDBCServerVersion.Im_2_2_0));
		assertFalse(utils.supportsNestedDataTypes(ImpalaJDBCServerVersion.Im_2_0_1));
	}
}
