package com.nd.net.netengine;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步HTTP传输引擎：每次POST在独立线程中进行，以会话号区分，结果通过MessageHandler回调
 */
public class CNetHttpTransfer {

	private static CNetHttpTransfer mInstance;

	private int mLastSessionId = 0;

	/**
	 * Transfers still running, by session id. A transfer removes itself when it ends.
	 */
	private final Map<Integer, Transfer> mTransfers = new HashMap<Integer, Transfer>();

	public static synchronized CNetHttpTransfer getInstance() {
		if (mInstance == null) {
			mInstance = new CNetHttpTransfer();
		}
		return mInstance;
	}

	/**
	 * 以POST方式发送数据并取得返回内容。连接建立后回调onBuildConnect(会话号, 0)，连接失败时以-1回调它并结束；
	 * 传输出错时回调onProcessError；完成时先把返回内容存入bufferData，再回调onProcessComplete(会话号, 0)
	 * 
	 * @param url
	 *            请求地址
	 * @param data
	 *            请求数据体
	 * @param bufferData
	 *            存放返回内容
	 * @param header
	 *            附加的请求头，可为null
	 * @param handler
	 *            回调句柄
	 * @param ctx
	 *            调用者的Context(发送本身不需要)
	 * @return 本次传输的会话号
	 */
	public synchronized int netPostGetData(String url, byte[] data, BufferData bufferData,
			Map<String, String> header, MessageHandler handler, Context ctx) {
		int sessionId = ++mLastSessionId;
		Transfer transfer = new Transfer(sessionId, url, data, bufferData, header, handler);
		mTransfers.put(sessionId, transfer);
		transfer.start();
		return sessionId;
	}

	/**
	 * 取消该句柄发起的会话：断开连接，之后不再回调。会话已结束或不属于该句柄时不做处理
	 * 
	 * @param sessionId
	 * @param handler
	 */
	public void netCancelTransfer(int sessionId, MessageHandler handler) {
		Transfer transfer;
		synchronized (this) {
			transfer = mTransfers.get(sessionId);
			if (transfer == null || transfer.mHandler != handler) {
				return;
			}
			mTransfers.remove(sessionId);
		}
		transfer.cancel();
	}

	private synchronized void remove(Transfer transfer) {
		if (mTransfers.get(transfer.mSessionId) == transfer) {
			mTransfers.remove(transfer.mSessionId);
		}
	}

	/**
	 * 一次POST传输
	 */
	private class Transfer extends Thread {
		final int mSessionId;
		final String mUrl;
		final byte[] mData;
		final BufferData mBufferData;
		final Map<String, String> mHeader;
		final MessageHandler mHandler;
		volatile boolean mCanceled = false;
		volatile HttpURLConnection mConnection;

		Transfer(int sessionId, String url, byte[] data, BufferData bufferData,
				Map<String, String> header, MessageHandler handler) {
			mSessionId = sessionId;
			mUrl = url;
			mData = data;
			mBufferData = bufferData;
			mHeader = header;
			mHandler = handler;
		}

		void cancel() {
			mCanceled = true;
			HttpURLConnection connection = mConnection;
			if (connection != null) {
				connection.disconnect();
			}
		}

		@Override
		public void run() {
			HttpURLConnection connection;
			try {
				connection = (HttpURLConnection) new URL(mUrl).openConnection();
				mConnection = connection;
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(60000);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				if (mHeader != null) {
					for (Map.Entry<String, String> entry : mHeader.entrySet()) {
						connection.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}
				connection.connect();
			} catch (Exception e) {
				end(MessageHandler.MSG_BUILD_CONNECT, -1, e);
				return;
			}
			send(MessageHandler.MSG_BUILD_CONNECT, 0, null);
			try {
				OutputStream out = connection.getOutputStream();
				if (mData != null) {
					out.write(mData);
				}
				out.close();
				int status = connection.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					end(MessageHandler.MSG_PROCESS_ERROR, status, new IOException("HTTP " + status));
					return;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] bytes = new byte[4096];
				int count;
				while ((count = in.read(bytes)) != -1) {
					buffer.write(bytes, 0, count);
				}
				in.close();
				mBufferData.setByteBuffer(buffer.toByteArray());
				end(MessageHandler.MSG_PROCESS_COMPLETE, 0, null);
			} catch (Exception e) {
				end(MessageHandler.MSG_PROCESS_ERROR, -1, e);
			} finally {
				connection.disconnect();
			}
		}

		private void end(int what, int errorCode, Exception e) {
			remove(this);
			send(what, errorCode, e);
		}

		private void send(int what, int errorCode, Exception e) {
			if (!mCanceled) {
				mHandler.sendMessage(mHandler.obtainMessage(what, mSessionId, errorCode, e));
			}
		}
	}
}
