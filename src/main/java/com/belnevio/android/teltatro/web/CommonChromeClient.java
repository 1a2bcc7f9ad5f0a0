/*
 * Shows page alerts as toasts and mirrors load progress in an optional ProgressBar.
 */
package com.belnevio.android.teltatro.web;

import android.content.Context;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.belnevio.android.teltatro.util.ui.ToastUtil;

public class CommonChromeClient extends WebChromeClient {

	private Context mContext;
	private ProgressBar mProgressBar;

	public CommonChromeClient(Context context, ProgressBar progressBar) {
		mContext = context;
		mProgressBar = progressBar;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		try {
			// Confirms at once so page script isn't left waiting on the alert; returning true
			// suppresses the default dialog.
			result.confirm();
			ToastUtil.showToast(mContext, message);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		try {
			if (mProgressBar != null) {
				// At 100 the bar hides; any lower value shows it again and sets the progress, so a
				// new load after a finished one makes the bar reappear.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					if (mProgressBar.getVisibility() == View.GONE) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				}

			}
		} catch (Exception ex) {

		}
		super.onProgressChanged(view, newProgress);
	}
	
}
