/*
 * Shows a game server detail page in a WebView. Once the page's script reports a download URL, it
 * sets up a native bottom bar with a download progress button plus pause and cancel or uninstall
 * buttons. onCreate loads the "URL" extra, with the account added when logged in, and registers
 * for install, uninstall and app-change events. The page calls setDownloadUrl through the
 * "Android" interface, which fills mBean and mAppBean from the URL's query and posts to
 * mPackageChanger, whose handler runs initBottomLayout. setBottomState maps the state code from
 * AppStateBusiness onto the buttons and runs after every click, button state change and matching
 * package event.
 */
package com.belnevio.android.teltatro.gameserver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.receiver.PackageChangeReceiver;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.web.BaseJavaScript;
import com.belnevio.android.teltatro.web.TitleChromeClient;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshWebView;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.task.AppTask;

public class GameServerDetialActivity extends NdAnalyticsActivity implements
		SystemEvent.EventListener {
	private Context mContext;

	protected GameServerWebClient client = null;
	
	//用来解析下载url
	private UrlParse downloadUrlParse = new UrlParse();
	/**
	 * 详情页面的url
	 */
	private String detailUrl = "";

	private TextView btnPause;

	private TextView btnCancel;

	private ProgressButton mBtnState;

	private AppBean mAppBean = new AppBean();

	private SoftDetialBean mBean;

	private Button titleView;

	private BaseJavaScript jsIFC;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.server_detail);
		Bundle bundle = getIntent().getExtras();
		// The key matches the extra put by GameServerWebClient.startDetail.
		detailUrl = bundle.getString("URL");
		// When a session exists, the account is put into the page URL as the saccount query value
		// before loading.
		if (SessionBusiness.getInstance().isLogined()) {
			UrlParse parse = new UrlParse(detailUrl);
			parse.putValue("saccount", SessionBusiness.getInstance()
					.getUserAccount());
			detailUrl = parse.toString();
		}
		ActionBarUtility.initTitle(this, "");
		initWebView();
		// These three registrations are undone in onDestroy; onEvent itself filters by type and
		// package.
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mBean is only set once the page has called setDownloadUrl, which is also where the
		// package listener was registered, so before that there is nothing to unregister.
		if (mBean != null) {
			PackageChangeReceiver.unregisterListener(mBean.identifier);
		}
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
		jsIFC.unregisterSystemEvent();
	}

	/**
	 * 初始化推荐HTML的页面
	 */
	private void initWebView() {
		/* 标题栏 */
		titleView = (Button) findViewById(R.id.title);

		ProgressBar processBar = (ProgressBar) findViewById(R.id.progressbar);
		PullToRefreshWebView mPullRefreshWebView =
				(PullToRefreshWebView) findViewById(R.id.webview);
		mPullRefreshWebView.setOverBackGround();
		final WebView webview = mPullRefreshWebView.getRefreshableView();
		// The same client is handed to the JavaScript interface below.
		client = new GameServerWebClient(this, mPullRefreshWebView);
		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSaveFormData(true);
		setting.setSavePassword(false);
		webview.setWebChromeClient(new TitleChromeClient(mContext, titleView,
				processBar));/*
							 * 标题栏
							 */
		webview.setWebViewClient(client);
		// Kept in a field so onDestroy can call its unregisterSystemEvent; page scripts reach it
		// under the name "Android".
		jsIFC = new DetailJavaScript(webview, client);
		webview.addJavascriptInterface(jsIFC, "Android");
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.requestFocus();
		webview.loadUrl(detailUrl);
	}

	/**
	 * 设置卸载按钮的显示状态
	 * 
	 * @param isStart
	 */
	private void setUninstallView(boolean isStart) {
		// While an uninstall is running, the cancel button shows the start text and takes no
		// clicks; each of the finish, fail and cancel callbacks restores it.
		if (isStart) {
			btnCancel.setText(R.string.uninstall_start);
		} else {
			btnCancel.setText(R.string.uninstall);
		}
		btnCancel.setClickable(!isStart);
		btnCancel.setEnabled(!isStart);
	}

	/**
	 * 初始化页面下面的布局
	 */
	void initBottomLayout() {
		// Runs from mPackageChanger after initAppBean has filled mAppBean, so the buttons below
		// read its state. Each new download URL from the page runs it again, and
		// setOnClickListener replaces the earlier listeners.
		btnPause = (TextView) findViewById(R.id.tv_pause);
		btnCancel = (TextView) findViewById(R.id.tv_cancel);
		btnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is read at click time, so taps in any state other than the three
				// listed do nothing.
				int btnState = AppStateBusiness.getBtnState(mContext, mAppBean);
				// 仅在可暂停或继续的状态下响应
				if (btnState == 0
						|| btnState == 9
						|| btnState == 18) {
					AppStateBusiness.excuteFunction(mContext, mAppBean,
							mBtnState);
					setBottomState();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int btnState = AppStateBusiness.getBtnState(mContext, mAppBean);
				// 已安装时卸载，否则删除下载任务
				if (btnState == 5
						|| btnState == 4
						|| btnState == 14) {

					PackageUtil.uninstallEx(mContext, mAppBean.identifier,
							mAppBean.name, new PackageUtil.CallBack() {
								@Override
								public void OnStartUninstall(String pkName) {
									setUninstallView(true);
								}

								@Override
								public void OnFinishUninstall(String pkName) {
									setUninstallView(false);
								}

								@Override
								public void OnFailUninstall(String pkName) {
									setUninstallView(false);
								}

								@Override
								public void OnCancelUninstall(String pkName) {
									setUninstallView(false);
								}
							});

				} else {
					AppTask task = TaskHelper.getAppTask(mAppBean);
					if (task != null) {
						TaskHelper.delete(task.getInfo());
						setBottomState();
					}
				}
			}
		});

		mBtnState = (ProgressButton) findViewById(R.id.download);
		mBtnState.roundrect_x = 15;
		mBtnState.roundrect_y = 15;
		mBtnState.pay_drawable_padding = 45;
		mBtnState.resetButton();
		mBtnState.setTag(mAppBean.resId);
		AppStateBusiness.setBtnText(mContext, mAppBean, mBtnState);
		mBtnState
				.setButtonStateListener(new ProgressButton.ButtonStateListener() {
					@Override
					public void onButtonStateChanged() {
						setBottomState();
					}
				});

		mBtnState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppStateBusiness.excuteFunction(mContext, mAppBean, mBtnState);
				setBottomState();
			}
		});
		mAppBean.showDecimal = true;
		UiHelper.updateAppProgressDecimal(mBtnState);
		// 更新状态
		setBottomState();
	}

	private void initAppBean() {
		// Reads the app fields from the query of the download URL the page sent. Key names such as
		// identifer are used exactly as they appear there, and a missing resId or versionCode
		// becomes 0.
		downloadUrlParse.iniUrl(mBean.downloadUrl);
		mAppBean.price = downloadUrlParse.getValue("price");
		mAppBean.name = downloadUrlParse.getUtf8Value("resName");
		mAppBean.identifier = downloadUrlParse.getValue("identifer");
		mAppBean.versionName = downloadUrlParse.getUtf8Value("versionName");
		mAppBean.resId = downloadUrlParse.getInteger("resId", 0);
		mAppBean.downloadUrl = downloadUrlParse.toString();
		mAppBean.warn = mBean.warn;
		mAppBean.versionCode = downloadUrlParse.getInteger("versionCode", 0);
		downloadUrlParse.iniUrl(mBean.downloadUrl);
	}

	private void setBottomState() {
		// mAppBean is set at construction, so this really waits for initBottomLayout. Until the
		// page reports a download URL, mBtnState is null and package events leave the screen
		// alone.
		if (mAppBean == null || mBtnState == null) {
			return;
		}
		// The button is reset and its tag and text applied again on each call, so every refresh
		// starts from the same base.
		mBtnState.resetButton();
		mBtnState.pauseText = mContext.getString(R.string.detail_continue);
		mBtnState.setTag(mAppBean.resId);
		AppStateBusiness.setBtnText(mContext, mAppBean, mBtnState);

		int btnState = AppStateBusiness.getBtnState(mContext, mAppBean);
		// For example, code 9 shows both buttons with the cancel text and a continue icon on the
		// pause button. Codes 5, 4 or 14 hide the pause button and leave only the cancel button,
		// with its other text.
		if (0 == btnState
				|| 18 == btnState) {
			// 当是未安装的时候，显示暂停和取消
			btnPause.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setText(R.string.cancel);
			btnPause.setText(R.string.detail_pause);
			btnPause.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.button_icon_pause, 0, 0);
		} else if (9 == btnState) {
			// 当是暂停的时候，显示取消和继续下载
			btnPause.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setText(R.string.cancel);
			btnPause.setText(2131297110);
			btnPause.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.button_icon_continue, 0, 0);
		} else if (5 == btnState
				|| 4 == btnState
				|| 14 == btnState) {
			// 已经下载了，显示卸载
			btnCancel.setVisibility(View.VISIBLE);
			// INVISIBLE, unlike GONE, keeps the button's space in the layout.
			btnPause.setVisibility(View.INVISIBLE);
			btnCancel.setText(2131297113);
		} else {
			// 其它状态隐藏
			btnPause.setVisibility(View.INVISIBLE);
			btnCancel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onEvent(int eventType, Intent data) {
		try {
			// Without data both stay at their defaults, so an event with no intent never refreshes
			// the buttons.
			boolean muti = false;
			String pkName = null;
			if (data != null) {
				muti = data.getBooleanExtra("multiple", false);
				pkName = data.getStringExtra("packageName");
			}
			// Refreshes when the event is one of the three registered types and either the intent
			// flags several packages or names this page's package; for example, an install of some
			// other single package is ignored.
			if ((eventType == SystemEventConst.EVENT_TYPE_INSTALL
					|| eventType == SystemEventConst.EVENT_TYPE_UNINSTALL
					|| eventType == SystemEventConst.EVENT_TYPE_APP_CHANGE)
					&& (muti || (mBean != null && pkName != null && pkName
							.equals(mBean.identifier)))) {
				setBottomState();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class DetailJavaScript extends BaseJavaScript {

		public DetailJavaScript(WebView webView, GameServerWebClient client) {
			super(webView, client);
		}

		/**
		 * Called from the page's script. WebView runs such calls off the main thread, so the view
		 * work is handed to mPackageChanger instead of being done here.
		 */
		@SuppressWarnings("unused")
		public void setDownloadUrl(String downloadUrl) {
			
			LogUtil.d("GameServerDetialActivity", "downloadUrl="+downloadUrl);
			
			mBean = new SoftDetialBean();

			UrlParse parse = new UrlParse(downloadUrl);
			mBean.identifier = parse.getValue("identifer");
			mBean.resId = StringUtil.stringToInt(parse.getValue("resId"));
			mBean.resName = parse.getUtf8Value("resName");
			mBean.downloadUrl = downloadUrl;
			// The listener key is the package identifier, the same value onDestroy uses to
			// unregister.
			PackageChangeReceiver.registerListener(mBean.identifier,
					mPackageChanger);

			initAppBean();
			// Sending a message moves initBottomLayout onto the thread that owns the handler.
			mPackageChanger.sendEmptyMessage(0);
		}
	}
	/**
	 * PackageChanger handler
	 */
	protected Handler mPackageChanger = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initBottomLayout();
		}
	};
}
