package com.wellerix.impala.core;

import com.wellerix.hivecommon.IServerVersion;

/**
 * The <class>ImpalaJDBCServerVersion</class> Enum lists all server versions supported by the driver. The version will be passed as an
 * argument to the <class>ImpalaJDBCServerVersionUtils</class> methods that will behave differently based on the server version.
 */
public enum ImpalaJDBCServerVersion implements IServerVersion {
	/**
	 * Constants are listed in ascending version order. The parser maps each server string onto one
	 * of these values.
	 */
	Im_1_0_1, Im_1_1_1, Im_1_2_0, Im_1_2_1, Im_1_2_2, Im_1_2_3, Im_1_2_4, Im_1_3_0, Im_1_3_1, Im_1_4_0, Im_1_4_3, Im_2_0_0, Im_2_0_1, Im_2_2_0, Im_2_3_0
}
