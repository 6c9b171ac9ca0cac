/*
 * Maps a server version string onto the ImpalaJDBCServerVersion enum and answers feature questions
 * for a given version. parseServerVersion is called first, and its result is passed to the
 * supports methods, which cast it to ImpalaJDBCServerVersion. Any other IServerVersion passed to a
 * method that switches on it throws ClassCastException.
 */
package com.wellerix.impala.core;

import com.wellerix.hivecommon.AuthMech;
import com.wellerix.hivecommon.HiveJDBCSettings;
import com.wellerix.hivecommon.IServerVersion;
import com.wellerix.hivecommon.IServerVersionUtils;

/**
 * The <class>ImpalaJDBCServerVersionUtils</class> class provides an interface through which operations can differentiate between
 * server versions.
 */
public class ImpalaJDBCServerVersionUtils implements IServerVersionUtils {

	public IServerVersion parseServerVersion(String in_serverVersionString) {

		try {
			// Drops any suffix after the first hyphen, so "2.1.0-abc" is read as "2.1.0".
			int hyphenIndex = in_serverVersionString.indexOf('-');
			if (-1 != hyphenIndex) {
				in_serverVersionString = in_serverVersionString.substring(0, hyphenIndex);
			}

			String[] multVersionStrings = in_serverVersionString.split("\\.");

			int multVersionMajor = 0, multVersionMinor = 0, multVersionPatch = 0;

			// The array is empty only when the string holds nothing but dots, which maps to the
			// lowest version.
			if (multVersionStrings.length >= 1) {
				multVersionMajor = Integer.parseInt(multVersionStrings[0]);

				if (multVersionStrings.length >= 2) {
					multVersionMinor = Integer.parseInt(multVersionStrings[1]);

					if (multVersionStrings.length >= 3) {
						// Only a bad patch part is tolerated: "2.0.x" gives patch 0 and Im_2_0_0.
						// A bad major or minor part, or a null input, reaches the outer catch and
						// gives Im_2_3_0.
						try {
							multVersionPatch = Integer.parseInt(multVersionStrings[2]);
						} catch (NumberFormatException e) {
							// Check is there if the numbers parsing failed
							multVersionPatch = 0;
						}
					}
				}

			} else {
				// If no versions are there, return the lowest known version
				return ImpalaJDBCServerVersion.Im_1_0_1;
			}

			// Unknown later 1.x minors map upward, so "1.5.0" gives Im_1_4_3, and "1.2.7" gives
			// Im_1_2_4. A negative patch such as "1.2.-1" matches no branch and falls to the final
			// Im_1_0_1.
			if (1 == multVersionMajor) {

				if (0 == multVersionMinor) {
					return ImpalaJDBCServerVersion.Im_1_0_1;
				} else if (1 == multVersionMinor) {
					return ImpalaJDBCServerVersion.Im_1_1_1;
				} else if (2 == multVersionMinor) {
					if (0 == multVersionPatch) {
						return ImpalaJDBCServerVersion.Im_1_2_0;
					} else if (1 == multVersionPatch) {
						return ImpalaJDBCServerVersion.Im_1_2_1;
					} else if (2 == multVersionPatch) {
						return ImpalaJDBCServerVersion.Im_1_2_2;
					} else if (3 == multVersionPatch) {
						return ImpalaJDBCServerVersion.Im_1_2_3;
					} else if (4 <= multVersionPatch) {
						return ImpalaJDBCServerVersion.Im_1_2_4;
					}
				} else if (3 == multVersionMinor) {
					if (0 == multVersionPatch) {
						return ImpalaJDBCServerVersion.Im_1_3_0;
					} else if (1 <= multVersionPatch) {
						return ImpalaJDBCServerVersion.Im_1_3_1;
					}
				} else if (4 == multVersionMinor) {
					if (3 > multVersionPatch) {
						return ImpalaJDBCServerVersion.Im_1_4_0;
					} else if (3 <= multVersionPatch) {
						return ImpalaJDBCServerVersion.Im_1_4_3;
					}
				} else {
					return ImpalaJDBCServerVersion.Im_1_4_3;
				}
			} else if (2 == multVersionMajor) {

				// "2.1.9" gives Im_2_0_1, and any minor above 2, such as "2.5", gives Im_2_3_0.
				if (0 == multVersionMinor) {
					if (0 == multVersionPatch) {
						return ImpalaJDBCServerVersion.Im_2_0_0;
					} else if (1 <= multVersionPatch) {
						return ImpalaJDBCServerVersion.Im_2_0_1;
					}
				} else if (1 == multVersionMinor) {
					return ImpalaJDBCServerVersion.Im_2_0_1;
				} else if (2 == multVersionMinor) {
					return ImpalaJDBCServerVersion.Im_2_2_0;
				} else {
					return ImpalaJDBCServerVersion.Im_2_3_0;
				}
			} else if (2 < multVersionMajor) {
				return ImpalaJDBCServerVersion.Im_2_3_0;
			}
		} catch (Exception e) {
			// If we couldn't parse any of the version information, we assume that this server supports all
			// supported features of the highest known version.
			return ImpalaJDBCServerVersion.Im_2_3_0;
		}

		// We don't recognize the server, default to lowest possible version
		return ImpalaJDBCServerVersion.Im_1_0_1;
	}

	/**
	 * The V6 protocol is reported only for the 2.x versions.
	 */
	public boolean supportsV6Protocol(IServerVersion in_serverVersion) {
		switch ((ImpalaJDBCServerVersion) in_serverVersion) {
			case Im_2_0_0:
			case Im_2_0_1:
			case Im_2_2_0:
			case Im_2_3_0:
				return true;
		}
		return false;
	}

	public boolean supportsV3Protocol(IServerVersion in_serverVersion) {
		return false;
	}

	/**
	 * Asynchronous operations are reported as supported for every version.
	 */
	public boolean supportsAsynchronousOperations(IServerVersion in_serverVersion) {
		return true;
	}

	public boolean supportsDMLstatement(IServerVersion in_serverVersion) {
		return false;
	}

	public boolean hqlSupportsDefaultOuterJoin(IServerVersion in_serverVersion) {
		return false;
	}

	/**
	 * Pushdown of catalog filters starts at 1.3.0, and only the 1.0 to 1.2 versions are excluded.
	 */
	public boolean supportPushdownCatalogFilter(IServerVersion in_serverVersion) {
		switch ((ImpalaJDBCServerVersion) in_serverVersion) {
			case Im_1_0_1:
			case Im_1_1_1:
			case Im_1_2_0:
			case Im_1_2_1:
			case Im_1_2_2:
			case Im_1_2_3:
			case Im_1_2_4:
				return false;
			default:
				return true;
		}
	}

	public boolean supportsDescribeTable(IServerVersion in_serverVersion) {
		return true;
	}

	/**
	 * Nested data types are reported only for 2.2.0 and 2.3.0.
	 */
	public boolean supportsNestedDataTypes(IServerVersion in_serverVersion) {
		switch ((ImpalaJDBCServerVersion) in_serverVersion) {
		case Im_2_2_0:
		case Im_2_3_0:
			return true;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Wraps the input in backticks whatever the version, so a becomes `a`.
	 */
	public String supportsBackTickedAliases(IServerVersion in_serverVersion, String in_incomingStr) {
		return "`" + in_incomingStr + "`";
	}

	public boolean supportI16BufferForSmallInt(IServerVersion in_serverVersion) {
		return true;
	}


	/**
	 * VARCHAR length, CHAR length and the CHAR and VARCHAR types below are reported only for the
	 * 2.x versions.
	 */
	@Override
	public boolean supportsVarcharLength(IServerVersion in_Version) {
		switch ((ImpalaJDBCServerVersion) in_Version) {
		case Im_2_0_0:
		case Im_2_0_1:
		case Im_2_2_0:
		case Im_2_3_0:
			return true;
		}
		return false;

	}

	/**
	 * Decimal precision and scale, like the DECIMAL type itself, start at 1.4.0.
	 */
	@Override
	public boolean supportsDecimalPrecisionAndScale(IServerVersion in_Version) {
		switch ((ImpalaJDBCServerVersion) in_Version) {
		case Im_2_0_0:
		case Im_2_0_1:
		case Im_2_2_0:
		case Im_2_3_0:
		case Im_1_4_0:
		case Im_1_4_3:
			return true;
		}
		return false;

	}


	@Override
	public boolean supportsCharLength(IServerVersion in_Version) {
		switch ((ImpalaJDBCServerVersion) in_Version) {
		case Im_2_0_0:
		case Im_2_0_1:
		case Im_2_2_0:
		case Im_2_3_0:
			return true;
		}
		return false;

	}


	@Override
	public boolean supportsTypeChar(IServerVersion in_Version) {
		switch ((ImpalaJDBCServerVersion) in_Version) {
		case Im_2_0_0:
		case Im_2_0_1:
		case Im_2_2_0:
		case Im_2_3_0:
			return true;
		}
		return false;

	}

	@Override
	public boolean supportsTypeVarchar(IServerVersion in_Version) {
		switch ((ImpalaJDBCServerVersion) in_Version) {
		case Im_2_0_0:
		case Im_2_0_1:
		case Im_2_2_0:
		case Im_2_3_0:
			return true;
		}
		return false;

	}

	@Override
	public boolean supportsTypeDecimal(IServerVersion in_Version) {
		switch ((ImpalaJDBCServerVersion) in_Version) {
		case Im_2_0_0:
		case Im_2_0_1:
		case Im_2_2_0:
		case Im_2_3_0:
		case Im_1_4_0:
		case Im_1_4_3:
			return true;
		}
		return false;
	}

	/**
	 * NOAUTH is the default whatever the settings hold.
	 */
	@Override
	public AuthMech resolveDefaultAuthMech(HiveJDBCSettings in_Settings) {
		return AuthMech.NOAUTH;
	}
}
