package com.wellerix.impala.core;

import com.wellerix.dsi.core.interfaces.IEnvironment;
import com.wellerix.hivecommon.api.HiveServer2ClientFactory;
import com.wellerix.hivecommon.api.IHiveClientFactory;
import com.wellerix.hivecommon.core.HiveJDBCCommonDriver;
import com.wellerix.hivecommon.querytranslation.IQueryTranslator;
import com.wellerix.impala.querytranslation.ImpalaQueryTranslator;
import com.wellerix.support.exceptions.ErrorException;

/**
 * The Driver houses the implementation of methods in the DSI interface that are usually implemented by the Driver Developer,
 * such as the creation of a new Environment object.
 */
@SuppressWarnings("deprecation")
public class ImpalaJDBCDriver extends HiveJDBCCommonDriver {
	
	/** The client factory. */
	private static IHiveClientFactory s_factory = new HiveServer2ClientFactory();
	
	/** The query translator. */
	private static IQueryTranslator s_translator = new ImpalaQueryTranslator();
	
	/**
	 * Instantiates a new impala jdbc driver.
	 *
	 * @throws ErrorException the error exception
	 */
	public ImpalaJDBCDriver() throws ErrorException {
		// The strings are passed to the base driver as its name, product and log identifiers.
		super("ImpalaJDBCDriver", "Impala", "ImpalaJDBC_driver");
	}
	

	@Override
	public IEnvironment createEnvironment() throws ErrorException {
		// Each environment keeps a reference to this driver and builds Impala connections from it.
		return new ImpalaJDBCEnvironment(this);
	}


	@Override
	public IHiveClientFactory getClientFactory() {
		return s_factory;
	}


	@Override
	public IQueryTranslator getQueryTranslator() {
		return s_translator;
	}

}
