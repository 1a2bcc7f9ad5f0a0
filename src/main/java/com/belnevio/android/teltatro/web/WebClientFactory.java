package com.belnevio.android.teltatro.web;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient工厂
 */
public class WebClientFactory {
	
	/**
	 * 获取WebViewClient对象
	 * @param ctx : 上下文
	 * @param type :对象类型
	 * @param webview :webview
	 * @return 对应类型的WebViewClient，类型3时为null
	 */
	public static WebViewClient getWebClientByType(Context ctx, int type, WebView webview) {
		WebViewClient client;
		switch (type) {
		case 2:
			//淘宝跳转
			client = new TaoBaoWebClient(ctx);
			break;
			
		case 3:
			client = null;
			break;
			
		case 4:
			//第三方直接显示,采用默认WebViewClient
			client = new WebViewClient();
			break;

		case 5:
			//礼品兑换中心
			client = new GiftWebClient(ctx,webview);
			break;


		default:
			client = new BaseWebClient(ctx);
			break;
		}
		return client;
	}
}
