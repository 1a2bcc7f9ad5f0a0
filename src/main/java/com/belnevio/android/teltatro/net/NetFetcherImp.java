/*
 * Performs one HTTP request and hands the raw response text, or the exception, to an
 * IFetchHandler. request() and post() set the mode flag and start a new thread that executes
 * run(). requestSync() does the same work on the caller's thread. doRequest uses the flag to
 * choose GET, POST or PUT through JSONUtil. Handler callbacks run on the thread that made the
 * request, so implementations that extend android.os.Handler move the result to their own looper.
 */
package com.belnevio.android.teltatro.net;

import android.os.Process;
import android.text.TextUtils;

import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;

/**
 * 网络请求抓取接口.
 * 
 */
public class NetFetcherImp implements Runnable {
	
	/**
	 * 请求数据回调处理器接口
	 * 
	 */
	public static interface IFetchHandler {

		/**
		 * 通知handler，请求返回结果
		 * 
		 * @param content
		 *            返回的结果
		 * @param url
		 */
		public void sendCompletedMessage(String content, String url);

		/**
		 * 通知handler，出现异常
		 * 
		 * @param cause
		 */
		public void sendErrorMessage(Throwable cause);
	}

	String mUrl;
	String mContent;
	boolean isErrorRequest = false;
	/**
	 * doRequest selects the method from this flag, with PUT going through JSONUtil.pnsPut.
	 */
	private int flag = 0; // post 为 1 ，put 为 2, 默认为 0

	/**
	 * Keeps the last response text after the call.
	 */
	String responseContent;

	public void request() {
		flag = 0;
		new Thread(this).start();
	}

	public void post() {
		flag = 1;
		new Thread(this).start();
	}

	/**
	 * Uses whichever flag the last request() or post() left behind, which is 0 (GET) for a new
	 * instance. Unlike run, it also sets isErrorRequest on failure.
	 */
	public void requestSync() {
		try {
			responseContent = doRequest();
			if (mFetchHandler != null) {
				mFetchHandler.sendCompletedMessage(responseContent, mUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mFetchHandler != null) {
				mFetchHandler.sendErrorMessage(e);
			}
			isErrorRequest = true;
		}
	}

	/**
	 * If this is null, the request still runs, but its result and errors are dropped.
	 */
	IFetchHandler mFetchHandler;

	public void setHandler(IFetchHandler h) {
		mFetchHandler = h;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setUrl(String url, String content) {
		mUrl = url;
		mContent = content;
	}

	@Override
	public void run() {
		// Gives the worker thread background priority so the request competes less with the UI
		// thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		try {
			responseContent = doRequest();
			if (mFetchHandler != null) {
				mFetchHandler.sendCompletedMessage(responseContent, mUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mFetchHandler != null) {
				mFetchHandler.sendErrorMessage(e);
			}
		}
	}

	private String doRequest() throws Exception {
		String result = null;
		// An empty or null URL yields "", which is delivered as a completed response. The JSON
		// handlers then fail to parse it and report -98.
		if (TextUtils.isEmpty(mUrl)) {
			LogUtil.w("NetTransferImp", "the url is null so that the request can not request.");
			result = "";
		}
		else {
			LogUtil.v("NetTransferImp", mUrl);
			// A flag other than 0, 1 or 2 leaves result null, and that null is passed on as the
			// content.
			if (flag == 0)
				result = doGet();
			else if (flag == 1)
				result = JSONUtil.post(mUrl, mContent);
			else if (flag == 2)
				result = JSONUtil.pnsPut(mUrl, mContent);
		}
		return result;
	}

	private String doGet() throws Exception {
		return JSONUtil.get(mUrl);
	}
}
