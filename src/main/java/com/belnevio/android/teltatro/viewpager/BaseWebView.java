/*
 * Builds a pull-to-refresh WebView page for a URL and exposes its root view. The constructor
 * stores the context, web client and URL, then init inflates the layout, hands the pull-to-refresh
 * wrapper to the client, sets up scripting, the JavaScript bridge named Android and a dialog
 * handler, and finally loads the URL. The client must therefore be set before init runs, and
 * unregisterSystemEvent releases the bridge created in init.
 */
package com.belnevio.android.teltatro.viewpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.web.BaseJavaScript;
import com.belnevio.android.teltatro.web.BaseWebClient;
import com.belnevio.android.teltatro.web.JavaScriptFactory;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshWebView;

public class BaseWebView  {
    protected Context mContext = null;
    protected WebView webView;
    private View mView;
    /**
     *LayoutInflater	打气筒 	
     */
    protected LayoutInflater inflater = null;

    protected TextView backView = null;
  
    protected TextView titleView = null;

    protected FrameLayout wrapView = null;
    
    protected BaseWebClient client = null;
    
    /**
     * Always 0; it is the type passed to JavaScriptFactory to choose the bridge.
     */
    private final int mType = 0;
    private String jsMessage = "";
    private String Url;
    private BaseJavaScript mJavaScript;
    public BaseWebView(Context ctx, String mUrls,BaseWebClient mClient){
    	this.mContext = ctx;
    	this.client = mClient;
    	this.Url = mUrls;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        init();
    }
    
    
    /**
     * 初始化主要子控件
     */
    private void init(){
    	mView = inflater.inflate(R.layout.webview_layout, null);
    	PullToRefreshWebView pWebView = (PullToRefreshWebView) mView.findViewById(R.id.pull_refresh_webview);
    	pWebView.setOverBackGround();
    	webView = pWebView.getRefreshableView();
    	// This dereferences client, so a null client fails here, inside the constructor.
    	client.setPullToRefreshWebView(pWebView);
    	
    	final WebSettings centerSetting = webView.getSettings();
        centerSetting.setJavaScriptEnabled(true); // 设置支持javascript脚本
        centerSetting.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存
        centerSetting.setSaveFormData(true); // WebView 内置的表单存储功能
        centerSetting.setSavePassword(false);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条覆盖在内容区域外侧
        webView.setWebViewClient(client);
        
        // The bridge is built from the same WebView and client, and kept in a field so
        // unregisterSystemEvent can release it later.
        mJavaScript = JavaScriptFactory.getJavaScriptIFC(mType, webView, client);
        webView.addJavascriptInterface(mJavaScript, "Android");		//JavaScript与android通信的类
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                try {
                	// Confirming at once makes every JavaScript confirm() return true without
                	// asking the user; the message is only shown as a toast.
                	result.confirm();
                    ToastUtil.showToast(mContext, message);
                    return true;
                } catch (Exception e) {
                    // Returning false lets the WebView handle the dialog its default way.
                    return false;
                }

            }
        });
      webView.requestFocus();
      UrlParse mUrlParse = new UrlParse(Url);
        // Loading comes last so the settings, client, bridge and chrome client are all installed
        // before the first page starts.
        webView.loadUrl(mUrlParse.toString()); // 加载url界面
    }
    
    /**
     * 获得view
     * @return
     */
    public View getView(){
    	return mView;
    }

    /**
     * Releases the page's script bridge; the screen holding this view calls it when destroyed.
     */
    public void unregisterSystemEvent() {
        mJavaScript.unregisterSystemEvent();
    }
    
}
