/*
 * Shows a web page for one plugin app, together with a single button that reflects and drives that
 * app's download and install. Intent extras name the app and the page. initData resolves the app
 * record through PluginProvider before initView builds the button and web view, and onResume
 * recomputes the button from the installed state, an install in progress or an existing download
 * task. Clicks open the app, or start, pause, resume or install the download, depending on the
 * task state. The isFinish flag is shared by these paths, and install results arriving through
 * SystemEvent update the stored record and the button.
 */
package com.belnevio.android.teltatro.plugin.depthoptimize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.ItemType;
import com.belnevio.android.teltatro.bean.PlugBean;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.plugin.append.PluginProvider;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.web.CommonChromeClient;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshWebView;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.task.AppTask;

import java.io.File;

public class DepthOptimizeActivity extends NdAnalyticsActivity implements
		View.OnClickListener, SystemEvent.EventListener {
	private final String TAG = "DepthOptimizeActivity";
	private WebView webView;
	private String mUrl;
	private String mTitle;
	protected Context mContext;
	private ProgressButton progressButton;
	private UiHelper.DepthOptizimeUIHelper mUIHelper;
	private PlugBean mPlugBean;

	/**
	 * Set once the download is done or installation is underway; while it is true, task progress
	 * callbacks no longer redraw the button.
	 */
	private boolean isFinish = false;

	// 是否已有下载任务
	private boolean isStarDownload = false;
	private String identifier;
	private int versionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depth_optimize);
		// mContext must be set before initData, which passes it to PluginProvider. initData must
		// also run before initView, which reads mPlugBean, mUrl and mTitle.
		mContext = this;
		// Paired with the removeListener call in onDestroy.
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);

		initData();
		initView();

	}
	
	@Override
	protected void onResume() {
		// Cleared before progressButtonState so that returning to the screen re-reads the real
		// state; an install still in progress sets it back to true.
		isFinish = false;
		LogUtil.i(TAG, "onResume()::isFinish = " + isFinish);

		progressButtonState();

		super.onResume();
	}

	private void initView() {
		initTopBar();
		progressButton = (ProgressButton) findViewById(R.id.app_detail_download_btn);
		progressButton.setOnClickListener(this);
		progressButton.resetButton();

		// The tag is the plugin's resId, set only when the record was found.
		if (mPlugBean != null) {
			progressButton.setTag(mPlugBean.resId);
		}
		progressButtonState();
		PullToRefreshWebView mWebView = (PullToRefreshWebView) findViewById(R.id.my_pull_refresh_webview);
		ProgressBar videoProgressBar = (ProgressBar) findViewById(R.id.video_progressBar);
		mWebView.setOverBackGround();
		mWebView.setPullToRefreshEnabled(false);

		webView = mWebView.getRefreshableView();

		WebSettings centerSetting = webView.getSettings();
		// Scripts run in the page, while passwords and form data are not stored.
		centerSetting.setSavePassword(false);
		centerSetting.setJavaScriptEnabled(true);
		centerSetting.setSaveFormData(false);
		webView.setWebChromeClient(new CommonChromeClient(mContext,
				videoProgressBar));

		// 滚动条覆盖在内容之上
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.requestFocus();

		webView.loadUrl(mUrl);
	}

	/**
	 * A missing versionCode extra becomes 0. If an exception is thrown, the fields not yet
	 * assigned keep their defaults and the error is only printed.
	 */
	private void initData() {
		try {
			identifier = getIntent().getStringExtra("identifier");
			versionCode = getIntent().getIntExtra("versionCode", 0);
			mPlugBean = PluginProvider.getDataByIdAndVersion(mContext,
					identifier, versionCode);
			mUrl = getIntent().getStringExtra("webUrl");
			mTitle = getIntent().getStringExtra("name");
			isStarDownload = false;
			createProgressUI();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void createProgressUI() {
		// The callback ignores tasks for other packages and, once isFinish is true, stops
		// redrawing the button for this one; every TaskInfo is cast to AppTaskInfo.
		mUIHelper = new UiHelper.DepthOptizimeUIHelper() {
			@Override
			public void onChanged(final TaskInfo info, final TaskState taskState) {
				final TaskState state = taskState;
				AppTaskInfo appInfo = (AppTaskInfo) info;
				if (mPlugBean.identifier.equals(appInfo.getPackageName())) {
					if (!isFinish) {// 未完成时才刷新下载状态
						showDownloadState(state);
					}
				}
			}
		};
	}
	private void initTopBar() {
		ActionBarUtility.initTitle(DepthOptimizeActivity.this, mTitle,
				new ActionBarUtility.OnBackListener() {
					@Override
					public void onBackFinish() {
						finish();

					}
				});
	}
	@Override
	protected void onDestroy() {
		// The web view is released before the base class tears the activity down, and a waiting
		// view still on screen is closed.
		webView.freeMemory();
		webView.destroy();
		if (WaitingView.isShow()) {
			WaitingView.cancelProgress();
		}
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_detail_download_btn: // 下载按钮
			// A missing record only shows an error toast.
			if (mPlugBean == null) {
				ToastUtil.showToast(mContext, R.string.app_data_error);
				return;
			}
			// If the app is installed, the click launches it and logs analytics event 182019. If
			// it is neither installed nor installing, dealDownload takes over. While an install is
			// in progress the click does nothing.
			if (PackageUtil.hasInstalled(this, mPlugBean.identifier,
					mPlugBean.versionCode)) {
				PackageUtil.runApplication(mContext, mPlugBean.identifier);
				NdWrapAnalytics.onEvent(mContext, 182019,
						mPlugBean.identifier);
			} else if (!PackageUtil.isInstalling(mPlugBean.identifier,
					mPlugBean.versionCode)) {
				dealDownload();
			}

			break;
		default:
			break;
		}

	}
	/**
	 * Chooses the label in priority order. Installed gives Open, installing gives Installing and
	 * sets isFinish, an existing task shows its state, and otherwise the label is Install. Nothing
	 * happens when the record is missing.
	 */
	private void progressButtonState() {
		if (mPlugBean != null) {
			if (PackageUtil.hasInstalled(DepthOptimizeActivity.this,
					mPlugBean.identifier, mPlugBean.versionCode)) {
				showProgressButton(getString(R.string.open));
			} else if (PackageUtil.isInstalling(mPlugBean.identifier,
					mPlugBean.versionCode)) {
				isFinish = true;
				showProgressButton(getString(R.string.installing));
			} else {
				AppTask task = TaskHelper.seachAppTask(mPlugBean.identifier,
						mPlugBean.versionCode);// 存在任务时，查找下载按钮状态
				if (task != null) {
					isStarDownload = true;
					showDownloadState(task.getState());
				} else {
					showProgressButton(getString(R.string.app_install));
				}
			}
		}
	}
	private void dealDownload() {
		if (mPlugBean != null) {
			final AppTask task = TaskHelper.seachAppTask(mPlugBean.identifier,
					mPlugBean.versionCode);
			if (task != null) {// 任务是否已经存在
				LogUtil.i(TAG, "dealDownload()::task = " + task.getState().value());
				TaskState taskState = task.getState();
				int state = taskState.value();
				// Codes follow TaskState values: 14 (paused) and 16 (retry) both resume, 13
				// (downloading) pauses, and 15 (done) installs. Other codes, such as 11, do
				// nothing.
				if (state == 14) {// 状态为"暂停"
					TaskHelper.retry(task.getInfo());
				} else if (state == 16) {// 状态为"重试"
					TaskHelper.retry(task.getInfo());
				} else if (state == 13) {// 下载中
					TaskHelper.stop(task.getInfo());
				} else if (state == 15) {// 下载完成,为"安装"
					installApk();
				}
			} else {
				int downloadState = TaskHelper.addTask(mContext,
						mPlugBean.downloadUrl, ItemType.SOFT);
				LogUtil.i(TAG, "dealDownload()::downloadState = "
						+ downloadState);
				// An addTask result of 0 means a new task was queued. A result of 3 means the file
				// is already downloaded, so the finished APK is looked up and installed directly.
				// Other results change nothing.
				if (downloadState == 0) {// 成功添加下载任务
					isStarDownload = true;
					isFinish = false;
					LogUtil.i(TAG, "dealDownload()::开始下载任务isFinish = "
							+ isFinish);
				} else if (downloadState == 3) {// 下载任务已完成
					File file = TaskHelper.getDoneApkFile(
							mPlugBean.identifier, null, null,
							mPlugBean.versionCode, mPlugBean.resourceId);
					if (file != null) {
						isFinish = true;
						LogUtil.i(TAG, "dealDownload()::完成下载任务isFinish = "
								+ isFinish);
						showProgressButton(getString(R.string.installing));
						PackageUtil.installApplication(Teltatro.getContext(),
								file, null);
					}
				}
			}
		}

	}
	/**
	 * Maps a task state to the button. 13 updates the progress fill without resetting the button,
	 * and 15 sets isFinish and shows Install. 11, 14 and 16 show their own labels, and other
	 * values are ignored.
	 */
	private void showDownloadState(TaskState state) {
		LogUtil.i(TAG, "showDownloadState()::state = " + state.value());
		switch (state.value()) {
		case 11:
			showProgressButton(getString(R.string.downloading_waiting));
			break;
		case 13:
			progressButton.setProgressDecimal(state.getProgressValue());
			break;
		case 14:
			showProgressButton(getString(R.string.task_state_pused));
			break;
		case 15:
			isFinish = true;
			LogUtil.i(TAG, "showDownloadState::STATE_DONE--isFinish = "
					+ isFinish);
			LogUtil.i(TAG, "showDownloadState()::按钮设置为安装");
			showProgressButton(getString(R.string.app_install));
			break;
		case 16:
			showProgressButton(getString(R.string.app_downlaod_retry));
			break;
		default:
			break;
		}
	}

	/**
	 * 安装
	 */
	private void installApk() {
		// The label and isFinish change first; the installer runs only if the task is found still
		// in the done state (15), using that task's own file.
		showProgressButton(getString(R.string.installing));
		isFinish = true;
		AppTask task = TaskHelper.seachAppTask(mPlugBean.identifier,
				mPlugBean.versionCode);
		if (task != null && task.getState().value() == 15) {
			File file = task.getInfo().getFileName();
			PackageUtil.installApplication(Teltatro.getContext(), file, null);
		}
	}

	@Override
	public void onEvent(int eventType, Intent intent) {
		try {
			if (eventType == SystemEventConst.EVENT_TYPE_INSTALL) {
				LogUtil.i(TAG, "onEvent()::eventType = EVENT_TYPE_INSTALL");
				boolean success = intent
						.getBooleanExtra("success",
								false);
				String packageName = intent
						.getStringExtra("packageName");
				// Only install results for this activity's package are handled. Success stores
				// install flag 1 both through the provider and in the in-memory record and shows
				// Open; failure offers Reinstall.
				if (mPlugBean.identifier.equals(packageName)) {
					if (success) {
						PluginProvider.updateData(this, mPlugBean, 1);
						mPlugBean.installFlag = 1;
						showProgressButton(getString(R.string.open));
						isStarDownload = false; // 安装成功时，标志为 false
					} else {
						showProgressButton(getString(R.string.reinstall));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The reset clears any progress fill before the new label is drawn, so each text state starts
	 * from a plain button.
	 */
	private void showProgressButton(String text) {
		this.progressButton.resetButton();
		this.progressButton.setText(text);
		this.progressButton.invalidate();
	}

}
