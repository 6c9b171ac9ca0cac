package com.wellerix.hivecommon.core;

import com.wellerix.dsi.core.impl.DSILogger;
import com.wellerix.dsi.core.impl.DSIMessageSource;
import com.wellerix.dsi.core.interfaces.IDriver;
import com.wellerix.hivecommon.api.IHiveClientFactory;
import com.wellerix.hivecommon.querytranslation.IQueryTranslator;
import com.wellerix.support.ILogger;
import com.wellerix.support.LogUtilities;

/**
 * The driver code shared by the Hive platforms. A platform's driver supplies its client factory
 * and query translator.
 */
public abstract class HiveJDBCCommonDriver implements IDriver {

	/** The source of the driver's error messages. */
	public static final DSIMessageSource s_HiveMessages = new DSIMessageSource();

	/**
	 * connect copies it into the settings' m_connDBType.
	 */
	private final String m_catalogName;
	private final ILogger m_log;

	protected HiveJDBCCommonDriver(String in_driverName, String in_catalogName, String in_logName) {
		m_catalogName = in_catalogName;
		// Created before the entrance is logged, which needs it.
		m_log = new DSILogger(in_logName);
		LogUtilities.logFunctionEntrance(m_log, in_driverName);
	}

	@Override
	public ILogger getDriverLog() {
		return m_log;
	}

	/** The only catalog the driver reports. */
	public String getCatalogName() {
		return m_catalogName;
	}

	/**
	 * Called on every connect.
	 */
	public abstract IHiveClientFactory getClientFactory();

	/**
	 * Called by each new executor, once, for its SQL.
	 */
	public abstract IQueryTranslator getQueryTranslator();
}
