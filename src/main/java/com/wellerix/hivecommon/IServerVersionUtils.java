/*
 * A platform implements these to steer the shared code: parseServerVersion turns the reported
 * version string into the IServerVersion the predicates take, while resolveDefaultAuthMech, called
 * by connect once the connection settings are read, works from the settings instead.
 */
package com.wellerix.hivecommon;

/**
 * The server-version rules of a platform, through which the shared code behaves differently for
 * each server version.
 */
public interface IServerVersionUtils {

	IServerVersion parseServerVersion(String in_serverVersionString);

	boolean supportsV6Protocol(IServerVersion in_serverVersion);

	boolean supportsAsynchronousOperations(IServerVersion in_serverVersion);

	boolean supportPushdownCatalogFilter(IServerVersion in_serverVersion);

	boolean supportsNestedDataTypes(IServerVersion in_serverVersion);

	/**
	 * When false, HS2Buffer.getData reads a SMALLINT as an Integer and narrows it to short.
	 */
	boolean supportI16BufferForSmallInt(IServerVersion in_serverVersion);

	boolean supportsVarcharLength(IServerVersion in_Version);

	boolean supportsDecimalPrecisionAndScale(IServerVersion in_Version);

	boolean supportsCharLength(IServerVersion in_Version);

	boolean supportsTypeChar(IServerVersion in_Version);

	boolean supportsTypeVarchar(IServerVersion in_Version);

	boolean supportsTypeDecimal(IServerVersion in_Version);

	AuthMech resolveDefaultAuthMech(HiveJDBCSettings in_Settings);
}
