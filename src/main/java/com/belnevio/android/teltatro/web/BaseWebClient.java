/*
 * Drives page loading for a WebView. It blocks network images from page start until page finish,
 * sets the user agent on every start, and ends any pull-to-refresh when a page finishes. Link
 * clicks are routed to app pages through CommonSkipPageBO, except URLs containing .apk, which the
 * WebView loads itself. On a load error it shows a bundled error page and exposes a
 * CommonErrorJavaScriptIFC named error, so that page can reload the failed URL.
 */
package com.belnevio.android.teltatro.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshWebView;

public class BaseWebClient extends WebViewClient {
	
	private PullToRefreshWebView mP2RWebView;
	private boolean mIsShowProgress = false;
	protected Context mContext;
	private LoadingView loadingView;
	private boolean isRemoveView = false;
	private boolean isAddJavascriptInterface = false;
	private Handler mHandler;
	
	public BaseWebClient(Context context){
		mContext = context;
		loadingView = new LoadingView(context);
	}

	public BaseWebClient(Context context, PullToRefreshWebView p2rWebView){
		mContext = context;
		mP2RWebView = p2rWebView;
		loadingView = new LoadingView(context);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (enableProgressBar(view)) {
			try {
				if (!isRemoveView) {
					view.addView(loadingView.getView());
					loadingView.showViewLoading();
				}
			} catch (Exception e) {

			}
		}
		// Images stay blocked until onPageFinished clears the flag.
		view.getSettings().setBlockNetworkImage(true);
		view.getSettings().setUserAgentString("com.belnevio.android.teltatro");
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (mIsShowProgress) {
			view.removeView(loadingView.getView());
		}
		if (mP2RWebView != null) {
			mP2RWebView.onRefreshComplete();
		}
		view.getSettings().setBlockNetworkImage(false);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// URLs containing act=103 show the bundled error page instead; all others go to
		// doShouldOverrideUrlLoading.
		if(url.contains("act=103")){
			view.loadUrl("file:///android_asset/error.html");
			return true;
		}else{
			return doShouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * BaseJavaScript's loadUrl also reaches this method. Returning false lets the WebView load
	 * .apk URLs itself, and any other URL is consumed: skipInWeb may handle it using mHandler, and
	 * otherwise startSkipByAct opens it with -1.
	 */
	protected boolean doShouldOverrideUrlLoading(WebView view, String url) {
		boolean isOverride = true;
		if(url.contains(".apk")) {
			isOverride = false;
			return isOverride;
		}else{
			CommonSkipPageBO pageBO = new CommonSkipPageBO(mContext);
			if(!pageBO.skipInWeb(url, view, mHandler)){
				pageBO.startSkipByAct(url, -1);
			}
			return true;
		}
	}

	protected boolean enableProgressBar(WebView view) {
		return (mIsShowProgress && (mP2RWebView == null || !mP2RWebView.isRefreshing()));
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if(mIsShowProgress)
		isRemoveView = true;
		String url=view.getOriginalUrl();
		if(url==null){
			url=failingUrl;
		}
		// The bridge is registered only once per client, so later errors keep the URL captured at
		// the first failure.
		if(!isAddJavascriptInterface){
			view.addJavascriptInterface(new CommonErrorJavaScriptIFC(view, url), "error");
			isAddJavascriptInterface = true;
		}
		if(mP2RWebView!=null)
		{
			// Gives the failing URL to the pull-to-refresh view and stops its refresh state.
			mP2RWebView.setUrl(url);
			mP2RWebView.onRefreshComplete();
		}
		view.loadUrl("file:///android_asset/error.html");
	}
	

	public void setPullToRefreshWebView(PullToRefreshWebView p2rWebView) {
		mP2RWebView = p2rWebView;
	}

}
