/*
 * Extends Apache's DefaultHttpClient so that the remote IP address of the most recent request can
 * be read back after it runs. It does this by swapping in a request executor that records each
 * connection's peer address before sending.
 */
package com.belnevio.pandaspace.download.util;

import java.io.IOException;

import org.apache.http.HttpClientConnection;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ManagedClientConnection;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestExecutor;

public class MyDefaultHttpClient extends DefaultHttpClient {
	private LogAddrHttpRequestExecutor mLogAddrExecutor;

	public MyDefaultHttpClient() {
		// Null connection manager and parameters leave both to the superclass defaults.
		super(null, null);
	}

	// 使用记录远端 IP 地址的执行器
	@Override
	protected HttpRequestExecutor createRequestExecutor() {
		// Created once and then reused, so getIPAddress reads from the executor the client
		// actually uses.
		if (mLogAddrExecutor == null) {
			mLogAddrExecutor = new LogAddrHttpRequestExecutor();
		}
		return mLogAddrExecutor;
	}

	public String getIPAddress() {
		// Empty string until the superclass has asked for its executor.
		return mLogAddrExecutor == null ? "" : mLogAddrExecutor.getIPAddress();
	}

	private static class LogAddrHttpRequestExecutor extends
			HttpRequestExecutor {
		private String ipAddress = "";

		public LogAddrHttpRequestExecutor() {
			super();
		}

		@Override
		public HttpResponse execute(final HttpRequest request,
				final HttpClientConnection conn, final HttpContext context)
				throws IOException, HttpException {
			ManagedClientConnection mconn = (ManagedClientConnection) conn;
			// Overwritten on every request, so only the last address is kept; the connection is
			// expected to be a ManagedClientConnection.
			ipAddress = mconn.getRemoteAddress().getHostAddress();
			return super.execute(request, conn, context);
		}

		public String getIPAddress() {
			return ipAddress;
		}
	}
}
