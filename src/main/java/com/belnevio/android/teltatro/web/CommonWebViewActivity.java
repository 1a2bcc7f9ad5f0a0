/*
 * Shows the page named by the "URL" intent extra in a WebView, with a title bar, a progress bar
 * and backward, forward and refresh/stop buttons along the bottom. The WebViewClient keeps every
 * link inside this WebView and resets the button states from history when a page finishes. The
 * chrome client turns JS alerts into toasts, pushes each received title onto a stack, and shows a
 * stop icon in place of refresh while a page loads. goBack and goForward step through history and
 * pop the title stack on the way back, and the hardware back key walks history before finishing.
 */
package com.belnevio.android.teltatro.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.util.ui.ToastUtil;

import java.util.Stack;

public class CommonWebViewActivity extends NdAnalyticsActivity implements View.OnClickListener {
	private WebView mWebView;
	private Button mTitleText;
	private ProgressBar mProgressBar;
	/**
	 * Titles in the order received; goBack pops one and shows the new top, always leaving at least
	 * one entry so peek has something to return.
	 */
	private Stack<String> mTitleStack = new Stack<String>();

	protected ImageView mBackwardImage;
	protected ImageView mForwardImage;
	private ImageView mRefreshImage;
	/**
	 * True from the first progress report below 100 until a report of 100; it decides whether the
	 * refresh button stops or reloads.
	 */
	private boolean mProgressing;
	/**
	 * Protected, so subclasses can reach the settings after super.onCreate returns.
	 */
	protected WebSettings webSetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// All setup runs in one try block, so an exception from any step only prints its stack
		// trace and skips the steps after it, such as the listeners and the initial load.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.web_view);
			ActionBarUtility.initTitle(this, "", new ActionBarUtility.OnBackListener() {
				@Override
				public void onBackFinish() {
					finish();
				}
			});
			mTitleText = (Button) findViewById(R.id.sub_title_text);
			mWebView = (WebView) findViewById(R.id.web_view);
			mProgressBar = (ProgressBar) findViewById(R.id.myProgressbar);
			mBackwardImage = (ImageView) findViewById(R.id.webview_guide_backward);
			mForwardImage = (ImageView) findViewById(R.id.webview_guide_forward);
			mRefreshImage = (ImageView) findViewById(R.id.webview_guide_refresh);

			webSetting = mWebView.getSettings();
			webSetting.setJavaScriptEnabled(true);
			webSetting.setPluginState(WebSettings.PluginState.ON);
			webSetting.setDomStorageEnabled(true);

			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
					// Loading the URL here and returning true keeps navigation in this WebView.
					// Back is enabled at once, before onPageFinished rechecks history.
					view.loadUrl(url);
					mBackwardImage.setEnabled(true);
					return true;
				}

				@Override
				public void onPageFinished(final WebView view, final String url) {
					super.onPageFinished(view, url);
					// Both buttons are recomputed from WebView history after each finished page,
					// however that page was reached.
					if (mWebView.canGoBack()) {
						mBackwardImage.setEnabled(true);
					} else {
						mBackwardImage.setEnabled(false);
					}
					if (mWebView.canGoForward()) {
						mForwardImage.setEnabled(true);
					} else {
						mForwardImage.setEnabled(false);
					}
				}
			});
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(final WebView view, final String url, final String message,
						final JsResult result) {
					try {
						// Confirming releases the page's blocked alert() call, and returning true
						// stops WebView from showing its own dialog. If either step throws,
						// returning false falls back to the default handling.
						result.confirm();
						ToastUtil.showToast(CommonWebViewActivity.this, message);
					} catch (final Exception e) {
						return false;
					}
					return true;
				}

				@Override
				public void onReceivedTitle(final WebView view, final String title) {
					super.onReceivedTitle(view, title);
					// Titles are pushed only while the title view exists, so the stack matches
					// what was displayed.
					if (mTitleText != null) {
						mTitleStack.push(title);
						mTitleText.setText(title);
					}
				}

				@Override
				public void onProgressChanged(final WebView view, final int newProgress) {
					// At 100 the bar hides and the icon returns to refresh. Below 100, the bar and
					// stop icon are switched on only by the first report after the bar was hidden,
					// and later reports only move the bar. Example: reports 10, 60, 100 show the
					// bar at 10, move it to 60, then hide it.
					if (newProgress == 100) {
						mProgressBar.setVisibility(View.GONE);
						mRefreshImage.setImageResource(R.drawable.common_webview_bottom_action_refresh_selector);
						mProgressing = false;
					} else {
						if (mProgressBar.getVisibility() == View.GONE) {
							mProgressBar.setVisibility(View.VISIBLE);
							mRefreshImage
									.setImageResource(R.drawable.common_webview_bottom_action_terminate_selector);
							mProgressing = true;
						}
						mProgressBar.setProgress(newProgress);
					}
					super.onProgressChanged(view, newProgress);
				}
			});
			// 滚动条样式设置为 View.SCROLLBARS_OUTSIDE_OVERLAY
			mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // 0x02000000
			mWebView.requestFocus();
			String url = getIntent().getStringExtra("URL");
			if (url != null) {
				mWebView.loadUrl(url);
			}
			mBackwardImage.setOnClickListener(this);
			mForwardImage.setOnClickListener(this);
			mRefreshImage.setOnClickListener(this);

			mBackwardImage.setEnabled(false);
			mForwardImage.setEnabled(false);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(final View click_v) {
		switch (click_v.getId()) {
		// 后退
			case R.id.webview_guide_backward:
				goBack();
				break;
			// 前进
			case R.id.webview_guide_forward:
				goForward();
				break;
			// 重新加载
			case R.id.webview_guide_refresh:
				// The same button stops a page that is still loading and reloads one that has
				// finished.
				if (mProgressing) {
					mWebView.stopLoading();
				} else {
					mWebView.reload();
				}
				break;
		}
	}

	/**
	 * Steps back in the WebView when it has history; otherwise it closes the activity.
	 */
	private void onBack() {
		final boolean back = goBack();
		if (back) {
		} else {
			finish();
		}
	}

	/**
	 * Returns false and changes nothing when there is no history. Otherwise it hides the progress
	 * bar first, so the next report below 100 shows it again with the stop icon. Forward is
	 * enabled because a page now lies ahead, and back is set from canGoBack right after the call.
	 */
	private boolean goBack() {
		boolean hasBack = true;

		if (mWebView.canGoBack()) {
			mProgressBar.setVisibility(View.GONE);
			mWebView.goBack();
			mForwardImage.setEnabled(true);
			if (mWebView.canGoBack()) {
				mBackwardImage.setEnabled(true);
			} else {
				mBackwardImage.setEnabled(false);
			}
			// Pops only while more than one title remains. Example: titles [A, B, C] become [A,
			// B], and B is shown.
			if (mTitleStack.size() > 1) {
				mTitleStack.pop();
				final String title = mTitleStack.peek();
				mTitleText.setText(title);
			}
		} else {
			hasBack = false;
		}
		return hasBack;
	}

	private boolean goForward() {
		boolean hasForward = true;

		// Mirrors goBack but leaves the title stack alone, so the shown title changes only when
		// onReceivedTitle fires.
		if (mWebView.canGoForward()) {
			mProgressBar.setVisibility(View.GONE);
			mWebView.goForward();
			mBackwardImage.setEnabled(true);
			if (mWebView.canGoForward()) {
				mForwardImage.setEnabled(true);
			} else {
				mForwardImage.setEnabled(false);
			}

		} else {
			hasForward = false;
		}
		return hasForward;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean filter;
		// Back is always consumed here; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			filter = true;
			onBack();
		} else {
			filter = super.onKeyDown(keyCode, event);
		}
		return filter;
	}

	@Override
	protected void onDestroy() {
		// The WebView is freed and destroyed before the activity is torn down, and must not be
		// used afterwards.
		mWebView.freeMemory();
		mWebView.destroy();
		super.onDestroy();
	}
}
