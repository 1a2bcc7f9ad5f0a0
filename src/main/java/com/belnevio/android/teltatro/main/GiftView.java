package com.belnevio.android.teltatro.main;

import com.belnevio.android.teltatro.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.web.CommonChromeClient;
import com.belnevio.android.teltatro.web.GiftWebClient;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshWebView;

/**
 * 礼品页(首页的礼品标签)：礼品兑换中心的网页，由GiftWebClient处理登录和#MyGift #GetPin #Reload协议
 */
public class GiftView {

	private View mView;

	protected Context mContext = null;
	protected LayoutInflater inflater = null;

	protected WebView webView;
	protected GiftWebClient client = null;

	protected ProgressBar progressBar;

	/**
	 * Like TopicRecommendView.TOPIC_RECOMMEND_URL, built from BASE_URL when the class is initialized.
	 */
	public static String GIFT_URL = SystemConst.BASE_URL + "/soft/Res/gifts.html";

	public GiftView(Context ctx) {
		mContext = ctx;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}

	private void init() {
		mView = inflater.inflate(R.layout.web_view, null);

		// 只显示网页，隐藏共用布局中的标题栏
		View titlebar = mView.findViewById(R.id.title_bar);
		titlebar.setVisibility(View.GONE);

		PullToRefreshWebView ptrWebView = (PullToRefreshWebView) mView.findViewById(R.id.web_view_teltatro);
		ptrWebView.setOverBackGround();
		webView = ptrWebView.getRefreshableView();

		progressBar = (ProgressBar) mView.findViewById(R.id.web_view_progress_bar);

		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true); // 允许支持JS
		setting.setSaveFormData(true); // 允许保存表单数据
		setting.setSavePassword(false); // 不保存密码

		// GiftWebClient sets its own cache mode on the WebView.
		client = new GiftWebClient(mContext, webView);
		client.setPullToRefreshWebView(ptrWebView);

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(client);
		webView.setWebChromeClient(new CommonChromeClient(mContext, progressBar));
		webView.requestFocus();

		webView.loadUrl(new UrlParse(GIFT_URL).toString());
	}

	public View getView() {
		return mView;
	}
}
