/*
 * Intercepts every link a game server page opens: the URL is parsed, ServerAction turns it into an
 * action code, and the code picks between starting a download and opening
 * GameServerDetialActivity.
 */
package com.belnevio.android.teltatro.gameserver;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.belnevio.android.teltatro.data.ServerAction;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.web.BaseWebClient;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshWebView;

public class GameServerWebClient extends BaseWebClient {
	public GameServerWebClient(Context context, PullToRefreshWebView p2rWebView) {
		super(context, p2rWebView);
	}

	@Override
	protected boolean doShouldOverrideUrlLoading(WebView view, String url) {
		LogUtil.d("GameServerWebClient", "url=" + url);
		
		UrlParse parse = new UrlParse();
		
		parse.iniUrl(url);
		
		LogUtil.d("GameServerWebClient", "Action URL 是：" + parse.toString());
		
		int action = ServerAction.getActionFromUrl(parse);
		
		// 207：下载，226：打开详情
		switch (action) {
		case 207:
			doDownload(parse);
			break;
		case 226:
			// The raw URL, not the parsed one, is passed on and later loaded by the detail screen.
			startDetail(url);
			break;
		default:
			break;
		}
		// Returning true for every URL, known action or not, keeps the WebView from loading any of
		// them itself.
		return true;
	}

	public void doDownload(UrlParse parse) {
		AppStateBusiness.downloadFromWeb(mContext, parse);
	}

	public void startDetail(String url) {
		Intent itent = new Intent(mContext,GameServerDetialActivity.class);
		itent.putExtra("URL", url);
		mContext.startActivity(itent);
	}
}
