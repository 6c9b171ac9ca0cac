/*
 * Opens the socket here, with the settings' host, port and timeout in milliseconds (0 for none),
 * so HS2Client receives a connected transport wrapped in the binary protocol. A failed open is
 * reported as an ErrorException with the CONN_SESSION_ERR message and the transport exception as
 * its cause, and no client is built then.
 */
package com.wellerix.hivecommon.api;

import com.wellerix.hivecommon.HiveJDBCSettings;
import com.wellerix.hivecommon.core.HiveJDBCCommonDriver;
import com.wellerix.hivecommon.exceptions.HiveJDBCMessageKey;
import com.wellerix.support.ILogger;
import com.wellerix.support.IWarningListener;
import com.wellerix.support.exceptions.ErrorException;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

/**
 * Opens an HS2Client over a plain socket (NOAUTH) to Host:Port with the binary protocol.
 */
public class HiveServer2ClientFactory implements IHiveClientFactory {

	@Override
	public IHiveClient createClient(HiveJDBCSettings in_settings, ILogger in_log,
			IWarningListener in_warningListener) throws ErrorException {
		TSocket socket = new TSocket(in_settings.m_host, in_settings.m_port, in_settings.m_timeout);
		try {
			socket.open();
		} catch (TTransportException e) {
			ErrorException ee = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
					HiveJDBCMessageKey.CONN_SESSION_ERR.name(), e.getMessage());
			ee.initCause(e);
			throw ee;
		}
		return new HS2Client(in_settings, new TBinaryProtocol(socket), in_log, in_warningListener);
	}
}
