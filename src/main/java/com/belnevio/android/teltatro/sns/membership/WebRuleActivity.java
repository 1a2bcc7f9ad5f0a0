/*
 * Shows a rules web page. onCreate reads the URL and the title from the "RULE_URL" and
 * "RULE_TILTE" extras, sets the action bar title, then loads the URL in the WebView inside a
 * pull-to-refresh container. A progress indicator is shown when each page starts loading and
 * hidden when it finishes. The extras must be read before initActionBar and initView, which use
 * them.
 */
package com.belnevio.android.teltatro.sns.membership;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshWebView;

/**
 * @类名: WebRuleActivity
 * @简述: 规则网页
 * @详细描述: 规则网页
 * 
 */
public class WebRuleActivity extends NdAnalyticsActivity {
	private String mUrl;

	private String mTilte;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_rule);
		// getExtras() returns null for an intent with no extras, so starting this screen without
		// them throws here.
		mUrl = getIntent().getExtras().getString("RULE_URL");
		mTilte = getIntent().getExtras().getString("RULE_TILTE");
		initActionBar();
		initView();
	}

	private void initView() {
		PullToRefreshWebView pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.ptr_webview);
		pullToRefreshWebView.setOverBackGround();
		WebView web = pullToRefreshWebView.getRefreshableView();
		WebSettings centerSetting = web.getSettings();
		// JavaScript is enabled for the loaded page; saving form data is on and saving passwords
		// is off.
		centerSetting.setJavaScriptEnabled(true);
		centerSetting.setSaveFormData(true);
		centerSetting.setSavePassword(false);
		web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		web.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				WaitingView.showProgress(WebRuleActivity.this);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				WaitingView.hideProgress();
			}
		});
		web.loadUrl(mUrl);
		web.requestFocus();
	}

	private void initActionBar() {
		ActionBarUtility.initTitle(this, mTilte,
				new ActionBarUtility.OnBackListener() {
					@Override
					public void onBackFinish() {
						finish();
					}
				});
	}

}
