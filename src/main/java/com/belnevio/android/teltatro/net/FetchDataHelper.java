/*
 * Static entry points for requests. request and post each build a fresh NetFetcherImp, attach the
 * handler and start it on its own background thread. requestLocalData passes the URL and handler
 * to LocalDataFetcher instead.
 */
package com.belnevio.android.teltatro.net;

import com.belnevio.android.teltatro.common.LocalDataFetcher;

/**
 * 网络请求发送使用的工具类.
 * 
 */
public class FetchDataHelper {

	/**
	 * 用于向服务器发送GET请求使用
	 * 
	 * @param url
	 * @param handler
	 */
	public static void request(String url, NetFetcherImp.IFetchHandler handler) {
		NetFetcherImp fetch = new NetFetcherImp();
		fetch.setUrl(url);
		// The handler must be set before the thread starts, because run reads it after the request
		// finishes.
		fetch.setHandler(handler);
		fetch.request();
	}

	public static void requestLocalData(String url, NetFetcherImp.IFetchHandler handler) {
		LocalDataFetcher fetcher = new LocalDataFetcher(url, handler);
		fetcher.request();
	}

	/**
	 * 用于进行POST请求
	 * 
	 * @param url
	 * @param content
	 * @param handler
	 */
	public static void post(String url, String content, NetFetcherImp.IFetchHandler handler) {
		NetFetcherImp fetch = new NetFetcherImp();
		// The content is stored and sent as the POST body by JSONUtil.post.
		fetch.setUrl(url, content);
		fetch.setHandler(handler);
		fetch.post();
	}
}
