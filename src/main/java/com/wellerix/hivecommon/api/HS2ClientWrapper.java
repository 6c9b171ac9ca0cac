/*
 * Subclasses the generated Thrift service client so that each overridden call holds the wrapper's
 * monitor for its whole request and response, keeping them paired on the single protocol the
 * client was built with. Every override just takes the lock and delegates to the same method of
 * the generated client, adding no other behaviour. Service calls not overridden here run without
 * the lock.
 */
package com.wellerix.hivecommon.api;

import com.wellerix.support.ILogger;
import com.wellerix.support.LogUtilities;

import org.apache.hive.service.cli.thrift.TCLIService;
import org.apache.hive.service.cli.thrift.TCancelOperationReq;
import org.apache.hive.service.cli.thrift.TCancelOperationResp;
import org.apache.hive.service.cli.thrift.TCloseOperationReq;
import org.apache.hive.service.cli.thrift.TCloseOperationResp;
import org.apache.hive.service.cli.thrift.TCloseSessionReq;
import org.apache.hive.service.cli.thrift.TCloseSessionResp;
import org.apache.hive.service.cli.thrift.TExecuteStatementReq;
import org.apache.hive.service.cli.thrift.TExecuteStatementResp;
import org.apache.hive.service.cli.thrift.TFetchResultsReq;
import org.apache.hive.service.cli.thrift.TFetchResultsResp;
import org.apache.hive.service.cli.thrift.TGetInfoReq;
import org.apache.hive.service.cli.thrift.TGetInfoResp;
import org.apache.hive.service.cli.thrift.TGetOperationStatusReq;
import org.apache.hive.service.cli.thrift.TGetOperationStatusResp;
import org.apache.hive.service.cli.thrift.TGetResultSetMetadataReq;
import org.apache.hive.service.cli.thrift.TGetResultSetMetadataResp;
import org.apache.hive.service.cli.thrift.TGetTablesReq;
import org.apache.hive.service.cli.thrift.TGetTablesResp;
import org.apache.hive.service.cli.thrift.TOpenSessionReq;
import org.apache.hive.service.cli.thrift.TOpenSessionResp;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;

/**
 * The service client with each call synchronized, so that a cancel sent from another thread never
 * interleaves with a status poll on the one socket.
 */
public class HS2ClientWrapper extends TCLIService.Client {

	public HS2ClientWrapper(TProtocol protocol, ILogger logger) {
		// The generated client uses this one protocol for both input and output.
		super(protocol);
		// Logs the protocol on entry; the logger is not kept.
		LogUtilities.logFunctionEntrance(logger, protocol);
	}

	@Override
	public synchronized TOpenSessionResp OpenSession(TOpenSessionReq req) throws TException {
		return super.OpenSession(req);
	}

	@Override
	public synchronized TCloseSessionResp CloseSession(TCloseSessionReq req) throws TException {
		// Closing the session takes the same lock, so it too waits for any call in progress.
		return super.CloseSession(req);
	}

	@Override
	public synchronized TGetInfoResp GetInfo(TGetInfoReq req) throws TException {
		return super.GetInfo(req);
	}

	@Override
	public synchronized TExecuteStatementResp ExecuteStatement(TExecuteStatementReq req)
			throws TException {
		// The lock is held until the server answers, so while this call waits, every other
		// synchronized call on this wrapper, a cancel included, blocks.
		return super.ExecuteStatement(req);
	}

	@Override
	public synchronized TGetTablesResp GetTables(TGetTablesReq req) throws TException {
		return super.GetTables(req);
	}

	@Override
	public synchronized TGetOperationStatusResp GetOperationStatus(TGetOperationStatusReq req)
			throws TException {
		// Each status call releases the lock when it returns, so between two polls is when a
		// cancel from another thread can get in.
		return super.GetOperationStatus(req);
	}

	@Override
	public synchronized TCancelOperationResp CancelOperation(TCancelOperationReq req)
			throws TException {
		return super.CancelOperation(req);
	}

	@Override
	public synchronized TCloseOperationResp CloseOperation(TCloseOperationReq req)
			throws TException {
		return super.CloseOperation(req);
	}

	@Override
	public synchronized TGetResultSetMetadataResp GetResultSetMetadata(
			TGetResultSetMetadataReq req) throws TException {
		return super.GetResultSetMetadata(req);
	}

	@Override
	public synchronized TFetchResultsResp FetchResults(TFetchResultsReq req) throws TException {
		return super.FetchResults(req);
	}
}
