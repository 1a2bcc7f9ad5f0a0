/*
 * Runs a purchase through a server web page inside a WebView. init copies the auth key, package
 * name, version, price and item name from the launching Intent, and initWebview turns them into a
 * HappyGoRequest whose POST body is sent to URL. A JavaScript bridge named "HappyGo" is attached
 * to the WebView. When a finished page's URL passes HappyGoJsInterface.isResult, the client runs
 * HappyGoJsInterface.SCRIPT in that page. The bridge logs a completed trade and shows a toast with
 * the failure message.
 */
package com.teltatro.sdk;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltatro.lib.api.mart.HrMartBase;
import com.teltatro.lib.module.request.mart.HappyGoRequest;
import com.teltatro.lib.module.result.TradingResult;
import com.teltatro.lib.network.handler.HappyGoJavascriptInterface;
import com.teltatro.sdk.module.ConfValue;
import com.teltatro.sdk.widget.TeltatroToast;

import org.apache.http.util.EncodingUtils;

public class TeltatroDiscountActivity extends TeltatroAuthBaseActivity {
	
	/**
	 * Built once, when the class loads, from the API host name plus the pay-bill path.
	 */
	private final static String URL = HrMartBase.getHostNameExt() + "/api/portal/PayBillByHappyGo";
	
	/** 購買商品名稱 **/
	private String mCommodityName;
	
	/** 商品金額 **/
	private int mCommodityPrice;
	
	/** 登入碼 **/
	private String mAuthKey;
	
	private int mPayType;
	
	/** Web 元件 **/
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teltatro_discount);
		
		setTitle(getString(R.string.teltatro__buy));
		
		mWebView = (WebView) findViewById(R.id.webview_payment_main);
		// initWebview reads the fields that init fills from the Intent, so they must be set before
		// this call or the POST carries nulls and a zero price.
		this.initWebview();
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		if(this.getIntent() != null)
		{
			mAuthKey = this.getIntent().getStringExtra("auth_code");
			mPayType = getIntent().getIntExtra("pay_type", ConfValue.PAY_TYPE_BUY);
			mHrPackageName = getIntent().getStringExtra("package_name"); 
			mHrVersionCode = getIntent().getStringExtra("app_version"); 
			// The double extra is cut to an int, so a price of 99.9 is sent as 99, and a missing
			// extra is sent as 0.
			mCommodityPrice = (int) getIntent().getDoubleExtra("price", 0);
			
			String itemName = getIntent().getStringExtra("commodity_name");
			// Guarantees the item name is never null when it goes into the request.
			if(itemName == null || itemName.isEmpty()) itemName = "";
			mCommodityName = itemName;
		}
		
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebview()
	{
		if(mWebView != null)
		{
			WebSettings settings = mWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			
			// The request object carries name, price, package and version, and getPostPara
			// produces the POST body. The auth key is set separately just below.
			HappyGoRequest para = new HappyGoRequest(this, mCommodityName, mCommodityPrice,mHrPackageName,mHrVersionCode);
			para.setAuthKey(mAuthKey);
			
			String para2 = 
					"Package=" + mHrPackageName + 
					"&Version=" + mHrVersionCode +
					"&Amount=" + mCommodityPrice +
					"&ItemName=" + mCommodityName; 
			
			
			// The client is attached before postUrl so that onPageFinished also fires for the
			// first page load.
			this.mWebView.setWebViewClient(redirectClient);
			this.mWebView.postUrl(URL, EncodingUtils.getBytes(para.getPostPara(), "base64"));
			
			this.mWebView.addJavascriptInterface(new HappyGoJsInterface(), "HappyGo");
		}
	}
	
	private WebViewClient redirectClient = new WebViewClient()
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("on webview override", url);
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only URLs that HappyGoJsInterface recognises as a result page get the script
			// injected. Any other finished page is only logged as a warning.
			if(HappyGoJsInterface.isResult(url))
			{
				mWebView.loadUrl(HappyGoJsInterface.SCRIPT);
			}
			else
			{
				Log.w("on webview finished", url);
			}
			
			
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Leaves the error to the default WebViewClient handling, which cancels the load.
			super.onReceivedSslError(view, handler, error);
		}
	};
	
	private class HappyGoJsInterface extends HappyGoJavascriptInterface {
		
		@Override
		public void onCompleted(TradingResult reslut) 
		{
			// 交易結果
			Log.i("Result", reslut.toString());
		}
		
		@Override
		public void onFailed(String msg) 
		{
			// 失敗理由
			TeltatroToast.show(TeltatroDiscountActivity.this, msg);
		}
		
	}
	
}
