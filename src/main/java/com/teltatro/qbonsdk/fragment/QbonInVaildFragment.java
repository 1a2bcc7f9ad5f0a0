/*
 * Shows the page whose URL is given through setInVaildUrl in a WebView, with a close control that
 * shuts all SDK fragments. Links open in the same WebView, and the progress bar covers each page
 * load. onCreate loads inVaildUrl into layout.webView, so the URL must be set and the layout built
 * before onCreate runs.
 */
package com.teltatro.qbonsdk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltatro.qbonsdk.view.layout.QbonInVaildLayout;

public class QbonInVaildFragment extends BaseFragment {

	private String inVaildUrl; // 要顯示的頁面網址
	private QbonInVaildLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout.webView.loadUrl(inVaildUrl);
	}

	public void setInVaildUrl(String url) {
		inVaildUrl = url;
	}

	@Override
	public ViewGroup getLayout() {
		return layout;
	}

	@Override
	protected void setLayout() {
		layout = new QbonInVaildLayout(getActivity());
	}

	@Override
	protected void setListener() {
		layout.closeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragmentState.onFragmentAllClose();
			}
		});

		layout.webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgressBar();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps each followed link in this WebView
				// rather than opening another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgressBar();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load error also hides the progress bar, so it does not keep spinning after a
				// failed page.
				dismissProgressBar();
			}

		});
	}

	@Override
	protected void init() {
	}

	@Override
	protected void onPageVisible() {
	}

	@Override
	protected void onPageInVisible() {
	}

}
