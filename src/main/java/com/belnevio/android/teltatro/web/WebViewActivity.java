/*
 * In-app browser driven by the intent extras URL, TYPE, TITLE and SHOWTITLE. The type chooses the
 * chrome client, pull-to-refresh, form saving and, through WebClientFactory, the WebViewClient.
 * When that client is a BaseWebClient, it also receives the reload handler and the pull-to-refresh
 * view, and a BaseJavaScript bridge is exposed to pages as "Android". A
 * "js_request_close_activity" broadcast closes the screen while it is resumed. Back walks page
 * history before leaving through the parent MainActivity or Teltatro.activityExit.
 */
package com.belnevio.android.teltatro.web;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshWebView;

import java.net.URLDecoder;

public class WebViewActivity extends NdAnalyticsActivity {

	protected Context mContext;
	private WebView mWebView;
	private WebViewClient mClient;
	private BaseJavaScript mJavaScript;
	private int mType;
	private String mUrl;
	private String mTitle;

	private boolean showTitle=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);

		mContext = this;
		// getExtras() must not be null, or onCreate throws here. A missing TYPE reads as 0, which
		// the factory maps to its default BaseWebClient.
		mUrl = getIntent().getExtras().getString("URL");
		mType = getIntent().getExtras().getInt("TYPE");
		mTitle = getIntent().getExtras().getString("TITLE");
		showTitle = getIntent().getExtras().getBoolean("SHOWTITLE", true);
		
		UrlParse mUrlParse = new UrlParse();
		mUrlParse.iniUrl(mUrl);
		
		// A URL-decoded title query parameter wins, then the TITLE extra. Example:
		// ?title=My%20Gifts gives "My Gifts".
		String title = mUrlParse.getValue("title");
		if(title==null){
			title="";
		}else{
			title = URLDecoder.decode(title);
		}
		if(TextUtils.isEmpty(title)){
			if(!TextUtils.isEmpty(mTitle)){
				title = mTitle;
			}
		}
		ActionBarUtility.initTitle(this, title, new ActionBarUtility.OnBackListener() {
			
			@Override
			public void onBackFinish() {
				onBack();
			}
		});
		
		Button mStoreTitle = (Button) findViewById(R.id.sub_title_text);

		// The sub-title button shows only the TITLE extra, whatever the query parameter holds.
		if(!TextUtils.isEmpty(mTitle)){
			mStoreTitle.setText(mTitle);
		}

		ProgressBar mProgressBar = (ProgressBar)findViewById(R.id.myProgressbar);
		
		PullToRefreshWebView mPullRefreshWebView = (PullToRefreshWebView)findViewById(R.id.web_view);
		
		mPullRefreshWebView.setOverBackGround();
		
		mWebView = mPullRefreshWebView.getRefreshableView();
		WebSettings setting = mWebView.getSettings();
		setting.setSavePassword(false);

		// 开启JS使用
		setting.setJavaScriptEnabled(true);
		// Type 2 turns off pull-to-refresh, keeps form data and uses CommonChromeClient. Every
		// other type drops form data and uses TitleChromeClient unless SHOWTITLE is false.
		switch (mType) {
		case 2:// 禁用下拉刷新
			mPullRefreshWebView.setPullToRefreshEnabled(false);
			setting.setSaveFormData(true);
			
			mWebView.setWebChromeClient(new CommonChromeClient(mContext,mProgressBar));
			break;
		default:
			setting.setSaveFormData(false);
			if(!showTitle){
				mWebView.setWebChromeClient(new CommonChromeClient(mContext,mProgressBar));	
			}else{
				mWebView.setWebChromeClient(new TitleChromeClient(mContext ,mStoreTitle ,mProgressBar));
			}
			
		}

		mClient = WebClientFactory.getWebClientByType(mContext, this.mType , mWebView);
		// 自定义WebClient此处添加JS接口。
		if (mClient instanceof BaseWebClient) {
			BaseWebClient bc = (BaseWebClient) mClient;
			//设置重新加载页面的Handler
			bc.setHandler(mHandler);
			bc.setPullToRefreshWebView(mPullRefreshWebView);
			mJavaScript = JavaScriptFactory.getJavaScriptIFC(this.mType, mWebView, bc);
			// 添加JS交互接口
			mWebView.addJavascriptInterface(mJavaScript, "Android");
		}
		// 设置WebViewClient
		if (mClient != null) {
			mWebView.setWebViewClient(mClient);
		}
		// 滚动条样式设置为 View.SCROLLBARS_OUTSIDE_OVERLAY
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 0x02000000
		mWebView.requestFocus();

		// The load starts only after the settings and clients are attached, so callbacks from the
		// first page reach them.
		mWebView.loadUrl(mUrlParse.toString());
		
		// 下载链接交给系统处理（礼品兑换中心除外）
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				try {
					// Downloads go to the system through ACTION_VIEW, except under GiftWebClient,
					// where they are ignored. A URL that no activity handles throws, and a toast
					// is shown instead.
					if(!(mClient instanceof GiftWebClient)){
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				} catch (Exception e) {
					Toast.makeText(mContext, R.string.download_url_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	/**
	 * Any message reloads the starting URL with its act and sact parameters removed; the message
	 * content is ignored.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			UrlParse mUrlParse = new UrlParse(mUrl);
			
			mUrlParse.optRemoveValue("act");
			mUrlParse.optRemoveValue("sact");
			mWebView.loadUrl(mUrlParse.toString());
		}
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the broadcast finishes this screen only
		// while it is in the foreground. The two calls must stay paired, or unregisterReceiver
		// throws.
		IntentFilter intentFilter = new IntentFilter("js_request_close_activity");
		this.registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mJavaScript exists only when the client was a BaseWebClient.
		if (mJavaScript != null) {
			mJavaScript.unregisterSystemEvent();
		}
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
	  @Override
	  public void onReceive(Context context, Intent intent) {
		WebViewActivity.this.finish();
		
	  }
	};

	/**
	 * 重写返回键操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean filter = true;
		// While a waiting view is shown, back only cancels it. Otherwise the WebView steps back,
		// unless it has no history or shows the bundled error page, in which case the screen is
		// left. Other keys return false without calling the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && WaitingView.isShow()){
			WaitingView.cancelProgress();
		}else if(keyCode == KeyEvent.KEYCODE_BACK) {
			/* 判断webview是否能够回退，当前为错误页时直接退出当前窗口 */
			if(mWebView.canGoBack() && !mWebView.getUrl().equals("file:///android_asset/error.html")){
				mWebView.goBack();// 返回webview的上一页面
			}else{
				onBack();
			}
		} else {
			filter = false;
		}
		return filter;
	}
	
	/**
	 * Inside MainActivity, the parent goes back in its group, given the starting URL's hashCode.
	 * Standalone, Teltatro.activityExit handles leaving.
	 */
	protected void onBack(){
		Activity parent = this.getParent();
		if(parent instanceof MainActivity){
			MainActivity mAct=(MainActivity)parent;
			mAct.back(R.id.main_activity_group, mUrl.hashCode(), true);
		}else {
 			Teltatro.activityExit(this);
		}
		
		
	}
	
}
