package com.belnevio.android.teltatro.common;

import android.os.Process;

import com.belnevio.android.teltatro.net.NetFetcherImp;
import com.belnevio.android.teltatro.util.net.JSONUtil;

import java.io.FileNotFoundException;
import java.util.Date;

/**
 * 本地缓存数据获取：读取该地址上次请求时缓存的http返回内容(见JSONUtil.cacheFilterBusiness)，
 * 像网络请求一样交给handler处理
 * 
 */
public class LocalDataFetcher implements Runnable {

	String mUrl;

	NetFetcherImp.IFetchHandler mFetchHandler;

	public LocalDataFetcher(String url, NetFetcherImp.IFetchHandler handler) {
		mUrl = url;
		mFetchHandler = handler;
	}

	/**
	 * 在新线程中读取缓存，handler在该线程中被调用
	 */
	public void request() {
		new Thread(this).start();
	}

	/**
	 * A missing cache file is reported to the handler as an error.
	 */
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		try {
			// The path the list adapters and JSONUtil.cacheFilterBusiness write the response to.
			String path = JSONUtil.getCacheHttpPath(mUrl);
			String content = JSONUtil.getContentFromFile(path, (Date) null);
			if (content == null) {
				throw new FileNotFoundException(path);
			}
			mFetchHandler.sendCompletedMessage(content, mUrl);
		} catch (Exception e) {
			mFetchHandler.sendErrorMessage(e);
		}
	}
}
