package com.teltatro.qbonsdk.view;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for the SDK's web pages: JavaScript on, and pages laid out at their own viewport width,
 * then zoomed out to fit the screen.
 */
public class CustomWebview extends WebView {

	public CustomWebview(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}
}
