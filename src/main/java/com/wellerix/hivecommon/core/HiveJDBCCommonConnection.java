package com.wellerix.hivecommon.core;

import com.wellerix.dsi.core.impl.DSIDriverSingleton;
import com.wellerix.dsi.core.interfaces.IConnection;
import com.wellerix.dsi.core.interfaces.IEnvironment;
import com.wellerix.hivecommon.HiveJDBCSettings;
import com.wellerix.hivecommon.api.IHiveClient;
import com.wellerix.jdbc.common.ProductInfoHandler;
import com.wellerix.support.ILogger;
import com.wellerix.support.IWarningListener;
import com.wellerix.support.LogUtilities;
import com.wellerix.support.exceptions.ErrorException;

import java.util.Locale;
import java.util.Map;

/**
 * The connection code shared by the Hive platforms: it reads the connection settings and opens
 * the client through the driver's client factory. A platform's connection supplies its defaults.
 */
public abstract class HiveJDBCCommonConnection implements IConnection {

	/** Counts the connections made; a connection's logger is named with it. */
	protected static int s_connectionID = 0;

	/**
	 * Filled in stages: the platform's defaults in the constructor, the rest in connect.
	 */
	protected HiveJDBCSettings m_settings = new HiveJDBCSettings();
	protected ILogger m_log;
	protected IWarningListener m_warningListener;
	protected IHiveClient m_client;

	protected HiveJDBCCommonConnection(IEnvironment in_environment) throws ErrorException {
		// The first connection is numbered 1.
		++s_connectionID;
		// Called from this constructor, so a subclass's own field initializers and constructor
		// body have not run yet.
		setImplementationDefaultSettings();
	}

	/** Sets the platform's defaults in m_settings. */
	protected abstract void setImplementationDefaultSettings();

	/** Sets what the platform adds once the connection settings are read. */
	protected abstract void setDriverSpecificSettings();

	protected abstract ProductInfoHandler getProductInfoHandler();

	public abstract ILogger getConnectionLog();

	public Locale getLocale() {
		return Locale.getDefault();
	}

	@Override
	public void registerWarningListener(IWarningListener in_listener) {
		m_warningListener = in_listener;
	}

	@Override
	public void connect(Map<String, String> in_connectionSettings) throws ErrorException {
		LogUtilities.logFunctionEntrance(getConnectionLog(), in_connectionSettings);
		// The driver set in the singleton must be a HiveJDBCCommonDriver, or this cast throws.
		HiveJDBCCommonDriver driver = (HiveJDBCCommonDriver) DSIDriverSingleton.getInstance();
		m_settings.m_connDBType = driver.getCatalogName();
		m_settings.m_host = in_connectionSettings.get("Host");
		// A non-numeric Port throws NumberFormatException before any socket is opened.
		m_settings.m_port = Integer.parseInt(in_connectionSettings.getOrDefault("Port", "21050"));
		m_settings.m_Schema = in_connectionSettings.getOrDefault("Schema", "default");
		m_settings.m_delegationUID = in_connectionSettings.get("DelegationUID");
		// Given in seconds and stored in milliseconds: "30" becomes 30000.
		m_settings.m_timeout =
				1000 * Integer.parseInt(in_connectionSettings.getOrDefault("SocketTimeout", "0"));
		m_settings.m_rowsFetchedPerBlock =
				Integer.parseInt(in_connectionSettings.getOrDefault("RowsFetchedPerBlock", "10000"));
		// "true" or "yes" leave the switch off.
		m_settings.m_switchCataANDSchema =
				"1".equals(in_connectionSettings.get("CatalogSchemaSwitch"));
		// m_platformVersionUtils must have been set by setImplementationDefaultSettings.
		m_settings.m_authMech = m_settings.m_platformVersionUtils.resolveDefaultAuthMech(m_settings);
		// Runs after every common setting is read, so the platform may override any of them.
		setDriverSpecificSettings();
		// The socket opens last, once the settings are complete.
		m_client = driver.getClientFactory().createClient(
				m_settings, getConnectionLog(), m_warningListener);
	}

	/** The client of the server that connect opened. */
	public IHiveClient getClient() {
		return m_client;
	}

	@Override
	public void disconnect() throws ErrorException {
		LogUtilities.logFunctionEntrance(getConnectionLog());
		// m_client is set only by connect, so this needs a completed connect.
		m_client.disconnect();
	}
}
