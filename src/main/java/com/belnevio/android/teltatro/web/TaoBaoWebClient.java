package com.belnevio.android.teltatro.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.data.ServerAction;
import com.belnevio.android.teltatro.util.net.UrlParse;

/**
 * 淘宝跳转: client for the shop pages reached through SystemConst.TAOBAO_URL. The shop's own links
 * are browsed inside the WebView; links that carry a server act still go to the app's pages as in
 * BaseWebClient, and links of any other scheme are handed to the app that can open them.
 */
public class TaoBaoWebClient extends BaseWebClient {

	public TaoBaoWebClient(Context context) {
		super(context);
	}

	@Override
	protected boolean doShouldOverrideUrlLoading(WebView view, String url) {
		if (ServerAction.getActionFromUrl(new UrlParse(url)) != -1) {
			return super.doShouldOverrideUrlLoading(view, url);
		}
		String scheme = Uri.parse(url).getScheme();
		// false lets the WebView load the page itself. A file link then reaches the activity's
		// DownloadListener.
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(mContext, R.string.error_web_do_nothing, Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
