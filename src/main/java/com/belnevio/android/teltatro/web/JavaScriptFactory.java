package com.belnevio.android.teltatro.web;

import android.webkit.WebView;

/**
 * JS接口工厂
 */
public class JavaScriptFactory {

	/**
	 * 获取JS接口对象
	 * @param type WebClient类型
	 * @param web WebView对象
	 * @param client {@link BaseWebClient}对象
	 * @return {@link BaseJavaScript}
	 */
	public static BaseJavaScript getJavaScriptIFC(int type, WebView web, BaseWebClient client) {
		return new BaseJavaScript(web, client);
	}

}
