/*
 * Supplies the Impala-specific answers to hooks that HiveJDBCCommonConnection overrides: platform
 * defaults such as the version parser, default user, delegation property key and catalog name, a
 * product info handler, a per-connection logger and the string column size. Each connection is
 * built by ImpalaJDBCEnvironment.createConnection.
 */
package com.wellerix.impala.core;

import com.wellerix.dsi.core.impl.DSILogger;
import com.wellerix.dsi.core.interfaces.IEnvironment;
import com.wellerix.hivecommon.core.HiveJDBCCommonConnection;
import com.wellerix.jdbc.common.ProductInfoHandler;
import com.wellerix.support.ILogger;
import com.wellerix.support.LogUtilities;
import com.wellerix.support.exceptions.ErrorException;

public class ImpalaJDBCConnection extends HiveJDBCCommonConnection {

	public ImpalaJDBCConnection(IEnvironment in_environment) throws ErrorException {
		super(in_environment);
		// getConnectionLog creates the logger on first use, so the entry can be logged right after
		// the superclass constructor.
		LogUtilities.logFunctionEntrance(getConnectionLog(), in_environment);
	}

	/**
	 * Installs ImpalaJDBCServerVersionUtils, so version checks on this connection cast to
	 * ImpalaJDBCServerVersion.
	 */
	@Override
	protected void setImplementationDefaultSettings() {
		// Set the platform specific details
		m_settings.m_platformVersionUtils = new ImpalaJDBCServerVersionUtils();
		m_settings.m_platformDefaultUID = "impala";
		m_settings.m_platformDelegationUIDPropertyKey = "impala.doas.user";
		m_settings.m_platformCatalog = "Impala";
	}

	@Override
	protected ProductInfoHandler getProductInfoHandler() {
		// Return driver specific Product Info handler
		return  new ProductInfoHandler("SimbaClouderaImpalaJDBCDriver.lic", "Simba Cloudera Impala JDBC Driver");		
	}

	@Override
	public ILogger getConnectionLog() {
		// The logger is built only once per connection, and its name carries the connection ID;
		// the locale is applied only at that first call.
		if (null == m_log) {
			m_log = new DSILogger("Impala_connection_" + Integer.toString(s_connectionID));
			m_log.setLocale(getLocale());
		}
		return m_log;
	}

	/**
	 * String columns report a size of 32767 (Short.MAX_VALUE).
	 */
	@Override
	protected void setDriverSpecificSettings() {
		// Set the string column length.
		m_settings.m_stringColumnSize = Short.MAX_VALUE;
	}
}
