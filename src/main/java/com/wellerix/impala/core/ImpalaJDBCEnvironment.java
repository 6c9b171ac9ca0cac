/*
 * Creates Impala connections for the driver and logs entry to each of its calls; close only logs
 * and releases nothing itself.
 */
package com.wellerix.impala.core;

import com.wellerix.dsi.core.impl.DSIEnvironment;
import com.wellerix.dsi.core.interfaces.IConnection;
import com.wellerix.hivecommon.core.HiveJDBCCommonDriver;
import com.wellerix.support.LogUtilities;
import com.wellerix.support.exceptions.ErrorException;

public class ImpalaJDBCEnvironment extends DSIEnvironment {

	protected ImpalaJDBCEnvironment(HiveJDBCCommonDriver in_driver) throws ErrorException {
		super(in_driver);
		LogUtilities.logFunctionEntrance(in_driver.getDriverLog(), in_driver);
	}
	
	@Override
	public void close() {
		LogUtilities.logFunctionEntrance(getLog());
	}

	@Override
	public IConnection createConnection() throws ErrorException {
		LogUtilities.logFunctionEntrance(getLog());
		// Each call makes a new connection bound to this environment.
		return new ImpalaJDBCConnection(this);
	}

}
