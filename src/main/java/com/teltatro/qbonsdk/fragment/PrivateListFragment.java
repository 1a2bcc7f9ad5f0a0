/*
 * Shows a fixed URL in the layout's WebView. Every followed link stays in that WebView, the
 * progress bar covers each page load, and the back area returns through fragmentState.
 */
package com.teltatro.qbonsdk.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltatro.qbonsdk.view.layout.PrivateListLayout;

public class PrivateListFragment extends BaseFragment {

	private PrivateListLayout privateListLayout;

	@Override
	public ViewGroup getLayout() {
		return privateListLayout;
	}

	@Override
	protected void setLayout() {
		privateListLayout = new PrivateListLayout(getActivity());
		String url = "http://log.sample.example/TrackDirect.php?Val=3134315f33363536cea34869696972547261636b";
		privateListLayout.webView.loadUrl(url);
	}

	@Override
	protected void setListener() {
		privateListLayout.webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgressBar();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps each clicked link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgressBar();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load error also hides the progress bar, so it does not stay on screen after a
				// failed page.
				dismissProgressBar();
			}
			
		});

		privateListLayout.backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragmentState.onBack();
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
