/*
 * Shows the feedback replies by loading UrlManager.getFeedBackUrl() into the WebView held by a
 * pull-to-refresh container. JavaScript and form-data saving are enabled, and password saving is
 * turned off, before the page loads.
 */
package com.belnevio.android.teltatro.more;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshWebView;
import com.teltatro.sdk.R;

/**
 * フィードバック返信Activity
 *
 */
public class UserFeedbackReplyActivity extends NdAnalyticsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2130903248);

        ActionBarUtility.initTitle(this, 2131298019);

        PullToRefreshWebView pullToRefreshWebView = (PullToRefreshWebView) this.findViewById(R.id.vWebView);
        pullToRefreshWebView.setOverBackGround();
        WebView web = pullToRefreshWebView.getRefreshableView();
        WebSettings centerSetting = web.getSettings();
        // The settings are applied before loadUrl so that they already hold for the first page.
        centerSetting.setJavaScriptEnabled(true);
        centerSetting.setSaveFormData(true);
        centerSetting.setSavePassword(false);

        web.loadUrl(UrlManager.getFeedBackUrl());
        web.requestFocus();
    }
}
