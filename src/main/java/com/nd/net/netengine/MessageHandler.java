package com.nd.net.netengine;

import android.os.Handler;
import android.os.Message;

/**
 * 网络传输回调句柄：CNetHttpTransfer在传输线程中发出消息，在创建本句柄的线程中回调各监听器
 */
public class MessageHandler extends Handler {

	/**
	 * what of the messages CNetHttpTransfer sends: arg1 is the session id, arg2 the error code
	 * (0 for none) and obj the Exception, if any.
	 */
	static final int MSG_BUILD_CONNECT = 1;
	static final int MSG_PROCESS_ERROR = 2;
	static final int MSG_PROCESS_COMPLETE = 3;

	/**
	 * 建立连接结果监听器
	 */
	public interface OnBuildConnectListener {
		/**
		 * @param sessionId
		 *            传输会话号
		 * @param errorCode
		 *            0为连接成功，其他为失败
		 */
		public void onBuildConnect(int sessionId, int errorCode);
	}

	/**
	 * 传输出错监听器
	 */
	public interface OnProcessErrorListener {
		/**
		 * @param sessionId
		 *            传输会话号
		 * @param errorCode
		 *            错误码(HTTP状态码，读写出错时为-1)
		 * @param e
		 *            出错的异常
		 */
		public void onProcessError(int sessionId, int errorCode, Exception e);
	}

	/**
	 * 传输完成监听器
	 */
	public interface OnProcessCompleteListener {
		/**
		 * @param sessionId
		 *            传输会话号
		 * @param errorCode
		 *            完成时为0
		 */
		public void onProcessComplete(int sessionId, int errorCode);
	}

	private OnBuildConnectListener mOnBuildConnectListener;
	private OnProcessErrorListener mOnProcessErrorListener;
	private OnProcessCompleteListener mOnProcessCompleteListener;

	public void setOnBuildConnectListener(OnBuildConnectListener listener) {
		mOnBuildConnectListener = listener;
	}

	public void setOnProcessErrorListener(OnProcessErrorListener listener) {
		mOnProcessErrorListener = listener;
	}

	public void setOnProcessCompleteListener(OnProcessCompleteListener listener) {
		mOnProcessCompleteListener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_BUILD_CONNECT:
			if (mOnBuildConnectListener != null) {
				mOnBuildConnectListener.onBuildConnect(msg.arg1, msg.arg2);
			}
			break;
		case MSG_PROCESS_ERROR:
			if (mOnProcessErrorListener != null) {
				mOnProcessErrorListener.onProcessError(msg.arg1, msg.arg2, (Exception) msg.obj);
			}
			break;
		case MSG_PROCESS_COMPLETE:
			if (mOnProcessCompleteListener != null) {
				mOnProcessCompleteListener.onProcessComplete(msg.arg1, msg.arg2);
			}
			break;
		}
	}
}
