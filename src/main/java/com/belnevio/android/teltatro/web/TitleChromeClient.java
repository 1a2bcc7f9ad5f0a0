package com.belnevio.android.teltatro.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * CommonChromeClient that also shows the title of the loaded page in a title view.
 */
public class TitleChromeClient extends CommonChromeClient {

	private TextView mTitleView;

	public TitleChromeClient(Context context, TextView titleView, ProgressBar progressBar) {
		super(context, progressBar);
		mTitleView = titleView;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// A page without a title keeps the text already shown, such as the one the caller set.
		if (mTitleView != null && !TextUtils.isEmpty(title)) {
			mTitleView.setText(title);
		}
		super.onReceivedTitle(view, title);
	}
}
