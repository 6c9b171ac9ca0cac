package com.wellerix.hivecommon;

/**
 * The settings of one connection: the platform's defaults, the values read on connect and what
 * the client learns from the server.
 */
public class HiveJDBCSettings {

	// Platform defaults, set by the platform's connection.
	public IServerVersionUtils m_platformVersionUtils;
	public String m_platformDefaultUID;
	public String m_platformDelegationUIDPropertyKey;
	public String m_platformCatalog;
	public short m_stringColumnSize;

	// Read from the connection settings on connect.
	public String m_host;
	/**
	 * From "Port", 21050 when absent.
	 */
	public int m_port;
	public String m_Schema;
	public String m_delegationUID;
	/** Socket timeout in milliseconds; 0 means none. */
	public int m_timeout;
	/**
	 * From "RowsFetchedPerBlock", 10000 when absent.
	 */
	public int m_rowsFetchedPerBlock;
	/**
	 * True only when CatalogSchemaSwitch is exactly "1".
	 */
	public boolean m_switchCataANDSchema;
	public AuthMech m_authMech;
	/** The driver's catalog name. */
	public String m_connDBType;

	// Known once the session is open.
	public IServerVersion m_serverVersion;
	public boolean m_pushdownCatalogFunctionFilters = true;
}
