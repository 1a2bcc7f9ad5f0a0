/*
 * Builds a pull-to-refresh web page that shows topic recommendations and exposes its root view
 * through getView(). All setup runs in the constructor. It inflates the layout, hides its title
 * bar and configures the inner WebView with JavaScript and its clients. It then starts loading
 * TOPIC_RECOMMEND_URL, bypassing the cache when save-flow mode is on.
 */
package com.belnevio.android.teltatro.main;

import com.belnevio.android.teltatro.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnevio.android.teltatro.data.SaveFlowSetting;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.web.BaseWebClient;
import com.belnevio.android.teltatro.web.CommonChromeClient;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshWebView;

/**
 * 主题推荐
 *
 */
public class TopicRecommendView {
	
	private View mView;
	
	protected Context mContext = null;
	protected LayoutInflater inflater = null;
	
    protected WebView webView;
    protected TextView backView = null;
    protected TextView titleView = null;
    protected FrameLayout wrapView = null;
    protected BaseWebClient client = null;
    
    protected ProgressBar progressBar;
    
    /**
     * Built from SystemConst.BASE_URL when the class is initialised, and read once per
     * construction in init().
     */
    public static String TOPIC_RECOMMEND_URL = SystemConst.BASE_URL + "/soft/Res/topics.html";
    
	public TopicRecommendView(Context ctx) {
		mContext = ctx;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}

	
	private void init() {
		// Inflated with no parent, so the caller must attach getView() to a container itself.
		mView = inflater.inflate(R.layout.web_view, null);
		
		View titlebar = mView.findViewById(R.id.title_bar);
		// Hidden so that only the web content and its progress bar are visible.
		titlebar.setVisibility(View.GONE);
		
		PullToRefreshWebView ptrWebView = (PullToRefreshWebView)mView.findViewById(R.id.web_view_teltatro);
		ptrWebView.setOverBackGround();
		// The actual WebView is the one inside the pull-to-refresh wrapper; all settings below
		// apply to it.
		webView = ptrWebView.getRefreshableView();
        
        progressBar = (ProgressBar) mView.findViewById(R.id.web_view_progress_bar);
        
        WebSettings setting = webView.getSettings();
        
        setting.setJavaScriptEnabled(true); // 允许支持JS
        setting.setSaveFormData(true);		// 允许保存表单数据
        setting.setSavePassword(false);		// 不保存密码
        
        client = new BaseWebClient(mContext);
        // The client is given the wrapper as well as the context.
        client.setPullToRefreshWebView(ptrWebView);
        
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(client);
        // The chrome client is given the progress bar found in the same layout.
        webView.setWebChromeClient(new CommonChromeClient(mContext, progressBar));
        webView.requestFocus();
        
        // The loaded address is whatever UrlParse.toString() produces from the base URL, not the
        // raw constant.
        UrlParse parse = new UrlParse(TOPIC_RECOMMEND_URL);
        // 省流量模式下不使用缓存
		if (SaveFlowSetting.needSaveFlow()) {
			setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}

        webView.loadUrl(parse.toString());
	}

	
	public View getView() {
		return mView;
	}
}
