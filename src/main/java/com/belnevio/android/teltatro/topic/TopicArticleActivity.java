/*
 * Shows a topic page in a full-screen WebView whose address comes from the launching Intent's
 * "URL" extra, with the header hidden and pull-to-refresh turned off. A TopicWebClient, given the
 * shared mHandler and the refresh view, works with a BaseJavaScript bridge that pages see as
 * "Android". Any message sent to mHandler reloads the original URL without its "act" and "sact"
 * values. A "js_request_close_activity" broadcast closes the screen, but only between onResume and
 * onPause, while the receiver is registered. The back key first cancels a WaitingView, then steps
 * back through page history, then finishes.
 */
package com.belnevio.android.teltatro.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.data.SaveFlowSetting;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.web.BaseJavaScript;
import com.belnevio.android.teltatro.web.BaseWebClient;
import com.belnevio.android.teltatro.web.CommonChromeClient;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshWebView;
import com.teltatro.sdk.R;

public class TopicArticleActivity extends NdAnalyticsActivity {
    protected Context mContext;
    private int mType;
    private WebView mWebView;
    private String mUrl;
    private WebViewClient mClient;
    private BaseJavaScript webJS;

    /**
     * Every message, whatever its contents, reloads mUrl after passing it through UrlParse with
     * the "act" and "sact" keys removed; the web client receives this handler in onCreate.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            UrlParse up = new UrlParse(mUrl);
            up.optRemoveValue("act");
            up.optRemoveValue("sact");
            mWebView.loadUrl(up.toString());
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903248);
        mContext = this;
        setIsScrollFinish(true);
        // getExtras() must be non-null here, so callers have to pass at least the "URL" extra; a
        // missing "MediaId" only skips the analytics event below.
        mUrl = getIntent().getExtras().getString("URL");
        mType = getIntent().getExtras().getInt("TYPE");
        String name = getIntent().getExtras().getString("MediaId");
        if (!StringUtil.isNullOrEmpty(name)) {
            NdWrapAnalytics.onEvent(mContext, 180008, name);
        }
        // The first load uses up.toString() after iniUrl rather than mUrl exactly as passed in.
        UrlParse up = new UrlParse();
        up.iniUrl(mUrl);

        findViewById(R.id.main_header).setVisibility(View.GONE);
        PullToRefreshWebView pt = (PullToRefreshWebView) findViewById(R.id.webview);
        pt.setOverBackGround();
        pt.setPullToRefreshEnabled(false);
        mWebView = pt.getRefreshableView();

        ProgressBar pb = (ProgressBar) findViewById(R.id.pb_web);
        WebSettings setting = mWebView.getSettings();
        setting.setSavePassword(false);
        setting.setJavaScriptEnabled(true);
        setting.setSaveFormData(false);
        mWebView.setWebChromeClient(new CommonChromeClient(mContext, pb));
        mClient = new TopicWebClient(mContext);
        // The handler, refresh view and JS bridge are wired only when the client is a
        // BaseWebClient; the bridge is kept in webJS so onDestroy can unregister its system
        // events.
        if (mClient instanceof BaseWebClient) {
            BaseWebClient bc = (BaseWebClient) mClient;
            bc.setHandler(mHandler);
            bc.setPullToRefreshWebView(pt);
            webJS = new BaseJavaScript(mWebView, bc);
            mWebView.addJavascriptInterface(webJS, "Android");
        }
        mWebView.setWebViewClient(mClient);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // When the save-flow setting is on, the WebView is told not to use its cache and loads
        // pages from the network.
        if (SaveFlowSetting.needSaveFlow()) {
            setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        mWebView.requestFocus();
        mWebView.loadUrl(up.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();                       //  注册广播
        IntentFilter filter = new IntentFilter("js_request_close_activity");
        // This registration pairs with the unregister in onPause, so the receiver is registered
        // only while the screen is in the foreground.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();                       //  注销广播
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webJS != null) {
            webJS.unregisterSystemEvent();
        }
    }

    /**
     * Created with the activity instance, so it already exists when the first onResume registers
     * it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {        //  接收JS请求关闭广播，关闭界面
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /*    处理android手机上按下返回键时，如果有网络请求则放弃网络请求，并返回上一界面    */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a WaitingView is showing, back only cancels it and the page stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && WaitingView.isShow()) {
            WaitingView.cancelProgress();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // History is not used on the asset error page, so back from that page closes the
            // screen.
            if (mWebView.canGoBack() && !mWebView.getUrl().equals("file:///android_asset/error.html")) {
                mWebView.goBack();
            } else {
                finish();
            }
            return true;
        }
        // Keys other than back are reported as not handled.
        return false;
    }

}
