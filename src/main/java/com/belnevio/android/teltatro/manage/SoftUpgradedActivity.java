/*
 * Shows the installed apps that have updates, taken from the shared InstalledAppUpdate map minus
 * ignored entries, and lets the user upgrade, pause or cancel them together while a "guess you
 * like" header is loaded from the network. onCreate first reads ignore records, which also
 * rebuilds mAppList. It then builds the list, its empty view and the bottom bar, fetches header
 * data and registers for system events. Events and handler messages rebuild the list from the map
 * and recompute the bottom bar. The static ignoreMap and the InstalledAppUpdate map are shared
 * with the adapter, and recycle undoes the listener registration.
 */
package com.belnevio.android.teltatro.manage;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.autodownload.AutoDownloadDialog;
import com.belnevio.android.teltatro.autodownload.AutoDownloadManager;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.bean.MyAppBean;
import com.belnevio.android.teltatro.bean.TNoupdate;
import com.belnevio.android.teltatro.business.AppFilterBusiness;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.DataResult;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.common.view.UpdateListView;
import com.belnevio.android.teltatro.data.PandaSpaceSetting;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.download.ResourceUtility;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.net.FetchListHandle;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.provider.InstalledMd5Provider;
import com.belnevio.android.teltatro.provider.SoftNoupdateProvider;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.CacheDataUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskInfo;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.task.AppTask;
import com.belnevio.pandaspace.download.task.Task;
import com.belnevio.pandaspace.download.util.FileUtils;
import com.teltatro.sdk.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftUpgradedActivity extends NdAnalyticsActivity implements SystemEvent.EventListener{
	/**
	 * Ignored updates keyed by package name, handed to the adapter; getIgnoreData clears and
	 * refills it each time the activity is created.
	 */
	public static Map<String, TNoupdate> ignoreMap = new HashMap<String, TNoupdate>();

	protected LayoutInflater mImflater;
	protected List<MyAppBean> mAppList = new ArrayList<MyAppBean>();
	private List<AppBean> mGuessYouLikeList = new ArrayList<AppBean>();
	private UpdateListView mListView;
	private SoftUpgradedExpandAdapter adapter;
	private UpgradedHeadView mUpgradedHeadView;
	private GuessYouLikeView guessYouLikeView;
	/**
	 * Set only when the launch intent carries a non-zero checkItem; the back paths use it to
	 * choose between Teltatro.activityExit and finish.
	 */
	private boolean fromNotification = false;
	private Boolean isFromOutNotification;
	private Boolean isFromNotification;
	private SoftNoupdateProvider provider;
	private View footerView;
	private LinearLayout bottomLayout, saveHintLayout;
	/**
	 * Bytes saved by incremental updates (full total minus incremental total), recomputed by
	 * setAllUpgradedButton and read by the upgrade dialog for its toast.
	 */
	private long mSaveSize = 0;
	private TextView mSava;
	private Button mUpdateAll;
	private FrameLayout mLoadingLayer;
	private LoadingView mLoadingView;
	/**
	 * Time of the last accepted event in onEvent, shared by both throttled branches so one event
	 * type can suppress another inside the window.
	 */
	private long mEventTime = 0;
	
	@Override
	protected void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);
			cancelNotification();
			// The activity may be reused, so the flag is read again here; updateAllByNotification
			// runs upgradAll once and then clears it.
			isAllUpdate = intent.getBooleanExtra("isAllUpdate", false);
			
			updateAllByNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.soft_upgrad);
			setIsScrollFinish(true);
			mImflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			bottomLayout = (LinearLayout) findViewById(R.id.update_bottom_layout);
			saveHintLayout = (LinearLayout) findViewById(R.id.soft_upgrad_bottom_text_bg);
			
			//底部背景半透
			bottomLayout.getBackground().setAlpha(200);
			// Alpha runs 0–255, so the bottom bar keeps about 78% opacity and the save hint about
			// 61%.
			saveHintLayout.getBackground().setAlpha(155);
			
			mLoadingLayer = (FrameLayout)findViewById(R.id.pbl_container);
			mLoadingView = new LoadingView(this);
			
			mSava = (TextView) findViewById(R.id.soft_upgrad_hint);
			mUpdateAll = (Button) findViewById(R.id.update_all);
			mUpdateAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    // Buckets the adapter count into an analytics tag: for example 2 items give "1", 5
			    // give "2", 8 give "3" and 11 give "4".
			    int num= adapter.getCount();
			    if(num<=3){
			    	onEven("1");
			    }else if(num>3&&num<=6){
			    	onEven("2");
			    }else if(num>6&&num<=10){
			    	onEven("3");
			    }else if(num>10){
			    	onEven("4");
			    }
					
					// While downloads are running the button offers pause/cancel; otherwise it
					// asks to confirm upgrading all.
					if (!isAllDownloaded()) {
						showUpgradedDialog();
					} else {
						showCancelDialog();
					}
				}

			});
			ActionBarUtility.initTitle(this, R.string.soft_upgrad_title);
			
			int checkItem = getIntent().getIntExtra("checkItem", 0);
			isFromOutNotification = getIntent().getBooleanExtra("isFromOutSideNotification", false);
			isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
			isAllUpdate = getIntent().getBooleanExtra("isAllUpdate", false);
			// A non-zero checkItem marks a launch from a notification; back then exits through
			// Teltatro.activityExit instead of finish. A refresh is started for outside
			// notifications, or for inside ones when no update data is cached.
			if (checkItem != 0) {
				fromNotification = true;
				if (isFromOutNotification || 
						(isFromNotification && InstalledAppUpdate.getSize() == 0)) {
					NdWrapAnalytics.onEvent(Teltatro.getContext(), 150156);
					InstalledMd5Provider.init(this);
					PandaSpaceSetting.ShowUpdateTips = true;
					InstalledAppUpdate.update(this, false);
					showLoading(true);
				}
			}
			// The provider must exist before getIgnoreData reads it. getIgnoreData fills mAppList
			// before initListView wraps it in the adapter. initListView creates mUpgradedHeadView,
			// which getIgnore and the guess-you-like callback both use, so this order must hold.
			provider = SoftNoupdateProvider.getInstancee(this);
			initInstalledAppUpdate();
			getIgnoreData();
			initListView();
			initBackBtn();		
			getGressData();
			getIgnore();
			
			// Each of these four registrations is removed in recycle.
			SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
	        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
	        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
	        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_AUTO_APP_DOWNLOADED, this);
	        
			if (!DownloadTaskService.isRunning()) {
				DownloadTaskService.startService(getApplicationContext());
			}
			
			cancelNotification();
			// Without a network the loading layer switches straight to its failed state with a
			// retry; otherwise, if the update request hasn't ended, loading stays up until
			// mOnRequesEndListener fires.
			if (!TelephoneUtil.isNetworkAvailable(this)) {
				showLoading(true);
				showLoadFailed();
			} else if (InstalledAppUpdate.STATE_REQUEST_END != InstalledAppUpdate.getCurState()) {
				showLoading(true);
				InstalledAppUpdate.setOnRequestEndListener(mOnRequesEndListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showLoadFailed() {
		// The retry only acts when the network is back; it restarts both the guess-you-like fetch
		// and the update request and registers the end listener again.
		mLoadingView.showLoadFailed(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TelephoneUtil.isNetworkAvailable(SoftUpgradedActivity.this)) {
					SoftUpgradedActivity.this.showLoading(true);
					getGressData();
					InstalledAppUpdate.update(SoftUpgradedActivity.this, false);
					InstalledAppUpdate.setOnRequestEndListener(mOnRequesEndListener);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resets this static flag of UpgradedHeadView on every start.
		UpgradedHeadView.isEmptyViewShow = false;
	}
	
	private void onEven(String tag){
		NdWrapAnalytics.onEvent(this, 140104, tag);
	}

	private void cancelNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The notification id is the resource id R.string.app_update_notify1, so only a
		// notification posted under that id is removed.
		mNotificationManager.cancel(R.string.app_update_notify1);
	}

	void initListView() {
		mListView = (UpdateListView) findViewById(R.id.lv_update);
		adapter = new SoftUpgradedExpandAdapter(this, handler, mAppList, ignoreMap);
		guessYouLikeView = new GuessYouLikeView(this, mGuessYouLikeList);
		// The guess-you-like view is a list header, so it scrolls with the update rows.
		mListView.addHeaderView(guessYouLikeView.getHeadView());
		// footer
		footerView = (LinearLayout) mImflater.inflate(
				R.layout.soft_upgrad_footer_view, null);
		// The empty listener makes taps on the footer do nothing.
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}

		});
		mListView.addFooterView(footerView);
		adapter.setListView(mListView);
		// setEmptyView registers an observer on listView.getAdapter(), so it relies on setListView
		// having given the list its adapter; setAllUpgradedButton then needs the footer already
		// added.
		setEmptyView(mListView);
		setAllUpgradedButton();
	}

	public void setEmptyView(ListView listView) {
		// The empty view reuses the guess-you-like list and is added hidden to the list's parent;
		// ListView toggles it as the adapter empties or fills.
		mUpgradedHeadView = new UpgradedHeadView(this, mListView, mGuessYouLikeList);
		View mUpgradedHeadView2 = mUpgradedHeadView.getHeadView();
		mUpgradedHeadView2.setVisibility(View.GONE);

        ((ViewGroup) listView.getParent()).addView(mUpgradedHeadView2);
        listView.setEmptyView(mUpgradedHeadView2);
        
        ((ViewGroup) listView.getParent()).requestChildFocus(listView, mUpgradedHeadView2);
        listView.setEmptyView(mUpgradedHeadView2);
        
		// Runs updateEmptyStatus on every change or invalidation, so the empty view and the
		// loading layer follow the adapter contents.
		listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				updateEmptyStatus(listView);
				super.onChanged();
			}
			@Override
			public void onInvalidated() {
				updateEmptyStatus(listView);
				super.onInvalidated();
			}
		});
    }
	
	private void updateEmptyStatus(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		View emptyview = listView.getEmptyView();
		// An empty adapter shows the empty view. A non-empty one hides it, and when the activity
		// was opened from a notification it also starts hiding the loading layer.
		if (adapter == null || adapter.isEmpty()) {
			if (emptyview != null) {
				emptyview.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
			}
		} else {
			if (isFromOutNotification || isFromNotification) {
				showLoading(false);
			}
			listView.setVisibility(View.VISIBLE);
			if (emptyview != null) {
				emptyview.setVisibility(View.GONE);
			}
		}
	}

	private void getIgnoreData() {
		// Rebuilds the static ignore map from stored records. A record is deleted only when the
		// update map is non-empty and lacks its package, so an empty map keeps every record.
		// Example: records A and B with map {A} delete B and keep A.
		ignoreMap.clear();
		List<TNoupdate> recordAppList = provider.findAllRecord();
		if (recordAppList != null) {
			for (TNoupdate noupdate : recordAppList) {
				if (!InstalledAppUpdate.getMap().isEmpty()
						&& !InstalledAppUpdate.getMap().containsKey(
								noupdate.getPackageName())) {
					provider.delete(noupdate.getPackageName());
				} else {
					ignoreMap.put(noupdate.getPackageName(), noupdate);
				}
			}
		}
		getUpgradedData();
	}

	private void getGressData() {
		// On success the shared guess list is replaced and both views that read it are refreshed.
		// Errors are ignored and the previous list stays.
		FetchDataHelper.request(UrlManager.getGuessYouLikeFromAppUpdateStr(),
				new FetchListHandle<AppBean>() {
					@Override
					public void onSuccessed(DataResult<AppBean> result) {
						mGuessYouLikeList.clear();
						mGuessYouLikeList.addAll(result.list);
						guessYouLikeView.setAdapter();
						mUpgradedHeadView.setAdapter();
					}

					@Override
					public AppBean parseItem(JSONObject object)
							throws JSONException {
						AppBean app = new AppBean();
						app.initDataFromJson(object);
						return app;
					}

					@Override
					public void onError(int code, String msg) {
					}
				});
	}

	private void getUpgradedData() {
		// Rebuilds mAppList from update-map entries not flagged ignore. New version and size come
		// from the map entry, and installed version and code come from the PackageManager. An
		// entry whose package isn't installed is dropped.
		mAppList.clear();
		for (Map.Entry<String, InstalledAppBean> entry : InstalledAppUpdate
				.getMap().entrySet()) {
			InstalledAppBean app = entry.getValue();
			if (!app.ignore) {
				MyAppBean appBean = new MyAppBean();
				appBean.downloadUrl = app.downloadUrl;
				appBean.newVersion = app.versionName;
				appBean.newVersionCode = app.versionCode;
				appBean.label = app.name;
				appBean.upgradeSize = app.size;
				appBean.size = app.size;
				appBean.resId = app.resId;
				appBean.price = app.price;
				appBean.packageName = app.packageName;
				appBean.updateDetail = app.updateDetail;
				appBean.updateTime = app.updateTime;
				PackageInfo pInfo = AppFilterBusiness.isAppInstalled(
						appBean.packageName, getPackageManager());
				if (pInfo != null) {
					appBean.applicationInfo = pInfo.applicationInfo;
					appBean.version = pInfo.versionName;
					appBean.versionCode = pInfo.versionCode;
					mAppList.add(appBean);
				}
			}
		}
	}

	/**
	 * Maps a row to an AppBean keyed by package name and new version, the form TaskHelper uses to
	 * find or create the download task.
	 */
	private AppBean changeAppBean(MyAppBean app) {
		AppBean appBean = new AppBean();
		appBean.downloadUrl = app.downloadUrl;
		appBean.identifier = app.packageName;
		appBean.name = app.label;
		appBean.versionName = app.newVersion;
		appBean.resId = app.resId;
		appBean.state = app.state;
		appBean.price = app.price;
		appBean.versionCode = app.newVersionCode;
		return appBean;
	}
	
	/**
	 * Sizes count only for apps with no downloaded apk and no task. The incremental size is used
	 * when the map entry has a non-empty incSize other than "0"; otherwise the full size. Example:
	 * apps of 10 (inc 3) and 5 (no inc) give total 15, inc 8 and save 7, so the button shows the
	 * formatted 8 and the hint shows 7.
	 */
	private void setAllUpgradedButton() {
		long totalSize = 0;
		long incSizeTotal = 0;

		Map<String, InstalledAppBean> map = InstalledAppUpdate.getMap();

		for (int i = 0; i < adapter.getmAppList().size(); i++) {

			MyAppBean app = adapter.getmAppList().get(i);

			File apk = ResourceUtility.searchApk(app.label, app.newVersion,
					app.resId);
			Task<?, ?> task = TaskHelper.getTask(TaskHelper.getAppTaskInfo(changeAppBean(app)));
			if (!FileUtils.exist(apk) && task == null) {
				long tmpTotalSizeLong = StringUtil
						.parseKbOrMbToLong(app.upgradeSize);
				totalSize += tmpTotalSizeLong;
				if (map.containsKey(app.packageName)) {
					String tmpIncSize = map.get(app.packageName).incSize;
					if (!TextUtils.isEmpty(tmpIncSize)
							&& !tmpIncSize.equals("0")) {
						incSizeTotal += StringUtil.parseKbOrMbToLong(tmpIncSize);
					} else {
						incSizeTotal += tmpTotalSizeLong;
					}
				} else {
					incSizeTotal += tmpTotalSizeLong;
				}
			}
		}
		mSaveSize = totalSize - incSizeTotal;
		if (adapter.getmAppList().size() > 0) {// 有待更新软件的情况
			// Three cases with rows: downloads running shows the pause text; no saving hides the
			// hint and footer; a saving shows both plus the hint text.
			if (isAllDownloaded()) {
				String text = getString(R.string.pause_all_update);
				mUpdateAll.setText(text);
			} else if (mSaveSize <= 0) {
				bottomLayout.setVisibility(View.VISIBLE);
				saveHintLayout.setVisibility(View.GONE);

				// The footer is removed only when present and added at 443 only when absent, so it
				// is never duplicated.
				if (footerView != null && mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(footerView);
				}

				String text = getString(R.string.upgrad_all);
				if (totalSize > 0) {
					text = text + "("
							+ Formatter.formatFileSize(this, incSizeTotal) + ")";
				}
				mUpdateAll.setText(text);
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
				saveHintLayout.setVisibility(View.VISIBLE);

				if (footerView != null && mListView.getFooterViewsCount() <= 0) {
					mListView.addFooterView(footerView);
				}

				String text = getString(R.string.upgrad_all);
				if (totalSize > 0) {
					text = text + "("
							+ Formatter.formatFileSize(this, incSizeTotal) + ")";
				}
				mUpdateAll.setText(text);
				String text1 = getString(R.string.save);
				String fs = Formatter.formatFileSize(this, mSaveSize);
				mSava.setText(text1 + fs);
			}
		} else {// 已更新到最新
			bottomLayout.setVisibility(View.GONE);
			saveHintLayout.setVisibility(View.GONE);

			if (footerView != null && mListView.getFooterViewsCount() > 0) {
				mListView.removeFooterView(footerView);
			}
		}
	}

	// true while downloads of the listed apps are running in the queue
	private boolean isAllDownloaded() {
		// Counts tasks whose state value is none of the four listed values. Since the check is
		// inside the loop, it returns early once the count passes 1, or when a one-row list has
		// count 1. Example: 3 rows with one such task give false, two give true.
		int num = 0;
		for (int i = 0; i < adapter.getmAppList().size(); i++) {
			MyAppBean app = adapter.getmAppList().get(i);
			AppTask appTask = TaskHelper.getAppTask(changeAppBean(app));
			if (appTask != null) {
				int value = appTask.getState().value();
				if (value != 10
						&& value != 14
						&& value != 16
						&& value != 15) {
					num++;
				}
			}
			if (num > 1
					|| (adapter.getmAppList().size() == 1 && num == 1)) {
				return true;
			}
		}
		LogUtil.i("队列中正在下载的数量：" + num);
		return false;
	}

	private void showUpgradedDialog() {
		// Shown as a system-alert window that can't be cancelled by back; the negative button only
		// closes it.
		Dialog dialog = new SystemAlertDialog.Builder(SoftUpgradedActivity.this)
				.setInverseBackgroundForced(true)
				.setTitle(R.string.app_name)
				.setMessage(R.string.upgrad_or_not)
				.setCancelable(false)
				.setPositiveButton(R.string.basic_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// mSaveSize is captured first because upgradAll calls
								// setAllUpgradedButton, which recomputes it once tasks exist; the
								// toast appears only for a non-zero saving.
								long saveSize = mSaveSize;
								dialog.dismiss();
								upgradAll();
								AutoDownloadDialog.openAutoDownloadDialog(Teltatro.getContext());
								if (saveSize != 0) {
									String text = getString(R.string.upgrad_save, Formatter.formatFileSize(SoftUpgradedActivity.this, saveSize));
									ToastUtil.showToast(SoftUpgradedActivity.this, text);
								}
								
							}
						})
				.setNegativeButton(R.string.cancle,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	private void showCancelDialog() {
		View view = View.inflate(this, R.layout.soft_update_dialog, null);
		
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Minimum size is 35% of display height and 75% of width, for example 672 by 810 pixels on
		// a 1920×1080 display.
		view.setMinimumHeight((int)(display.getHeight() * 0.35));
		view.setMinimumWidth((int)(display.getWidth() * 0.75));
		
		Button soft_update_pause_all = (Button) view
				.findViewById(R.id.soft_update_pause_all);
		Button soft_update_cancel_all = (Button) view
				.findViewById(R.id.soft_update_cancel_all);
		Button cancel = (Button) view.findViewById(R.id.soft_update_cancel);
		// Each of the three buttons dismisses the dialog after its action.
		final Dialog mDialog = new SystemAlertDialog.Builder(this, 1)
				.setTitle(R.string.soft_upgrad_dialog_title).setView(view).show();
		soft_update_pause_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pauseAll();
				mDialog.dismiss();
			}
		});
		soft_update_cancel_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAll();
				mDialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	private void upgradAll() {
		// Rows whose button state is 11 are skipped. A row with a finished download file is
		// installed directly. Any other row adds its size to the byte total and is queued.
		NdWrapAnalytics.onEvent(SoftUpgradedActivity.this, 140104);
		long totalSizeLong = 0;
		List<AppBean> appList = new ArrayList<AppBean>();
		for (int i = 0; i < adapter.getmAppList().size(); i++) {
			MyAppBean app = adapter.getmAppList().get(i);
			AppBean bean = changeAppBean(app);
			if (AppStateBusiness.getBtnState(this, bean) == 11) {
				continue;
			}
			AppTaskInfo info = TaskHelper.generateAppTask(bean);
			if (info.existDoneFile()) {
				PackageUtil.installApplication(this, info.getFileName(), info);
			} else {
				String size = app.size;
				// The last two characters are taken as the unit: "12.5MB" adds 12.5×1024×1024 =
				// 13107200 bytes, and a unit other than MB or KB adds nothing.
				String sizeNum = size.substring(0, size.length() - 2);

				if (size.toLowerCase().endsWith("mb")) {
					totalSizeLong += Float.valueOf(sizeNum) * 1024 * 1024;
				} else if (size.toLowerCase().endsWith("kb")) {
					totalSizeLong += Float.valueOf(sizeNum) * 1024;
				} 
				
				boolean isExist = TaskHelper.generateAppTask(bean).existDoneFile();
				if (!isExist) {
					// The bean is added before its downloadUrl is set, but the list holds the same
					// object, so addAppTasks sees the URL that upgrad rewrote.
					appList.add(bean);
					AutoDownloadManager.getInstance().deleteAutoDownloadTaskInfo(bean.identifier);
					upgrad(app, false);
					bean.downloadUrl = app.downloadUrl;
				}
			}
		}
			
		// The button and adapter are refreshed now and again when addAppTasks reports back.
		TaskHelper.addAppTasks(this, appList, totalSizeLong, true, new TaskHelper.IResult<Integer>() {
			
			@Override
			public void result(Integer data) {
				setAllUpgradedButton();
				adapter.notifyDataSetChanged();
			}
		});
		setAllUpgradedButton();
		adapter.notifyDataSetChanged();
	}

	private void pauseAll() {
		// Builds task infos for every listed row and stops them together in one call.
		ArrayList<TaskInfo> taskinfos = new ArrayList<TaskInfo>();
		for (int i = 0; i < adapter.getmAppList().size(); i++) {
			MyAppBean app = adapter.getmAppList().get(i);
			taskinfos.add(TaskHelper.generateAppTask(changeAppBean(app)));
		}
		TaskHelper.stopMultiTasks(taskinfos);
		setAllUpgradedButton();
		adapter.notifyDataSetChanged();
	}

	private void cancelAll() {
		for (int i = 0; i < adapter.getmAppList().size(); i++) {
			MyAppBean app = adapter.getmAppList().get(i);
			AppTask t = TaskHelper.getAppTask(changeAppBean(app));
			if (t != null) {
				AppTaskInfo info = t.getInfo();
				// Only unfinished tasks are deleted; completed downloads stay.
				if (!info.done()) {
					TaskHelper.delete(info);
				}
			}
		}

		setAllUpgradedButton();
		adapter.notifyDataSetChanged();
	}

	private void upgrad(MyAppBean app, boolean showTip) {
		// Adds a packtype query value cached under "package:installedVersionCode" when one exists,
		// then writes the rewritten URL back into the row.
		UrlParse durl = new UrlParse(app.downloadUrl);
		Context context = Teltatro.getContext();
		InstalledAppBean ab = SoftUtil.getInstalledAppBean(context, app.packageName);
		String packType = MessageFormat.format("{0}:{1}", app.packageName, ab.versionCode);
		String type = CacheDataUtil.get(Teltatro.getContext(),
				            "key_package_type", packType);
		if (!TextUtils.isEmpty(type)) {
			durl.putValue("packtype", type);
		}
		app.downloadUrl = durl.toString();
		
		app.getUpgradeSize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Passed to the adapter. Message 0 rebuilds the list from the update map; any other message
	 * only refreshes the button and adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getUpgradedData();
				break;
			default:
				break;
			}
			setAllUpgradedButton();
			adapter.notifyDataSetChanged();
		}
	};

	void initInstalledAppUpdate() {
	}

	private void initBackBtn() {
		// The back button and the back key share one path: unregister listeners, then exit through
		// activityExit when launched from a notification, else finish.
		Button backBtn = (Button) findViewById(R.id.btn_base_back);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recycle();
					if (fromNotification) {
						Teltatro.activityExit(SoftUpgradedActivity.this);
					} else {
						finish();
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			recycle();
			if (fromNotification) {
				Teltatro.activityExit(this);
			} else {
				finish();
			}
			// The back key is consumed on key-up, so super never handles it.
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	private void getIgnore() {
		Button rightBtn = (Button) findViewById(R.id.btn_head_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setEnabled(false);
		// The button counts entries flagged ignore in the update map, but is enabled only if the
		// provider also holds records.
		int num = SoftNoupdateProvider.getInstancee(this).getCount();
		int numU = getIgenoreSize();
		if (num > 0 && numU > 0) {
			rightBtn.setText(getString(R.string.upgrad_ignore_app_num, numU));
			rightBtn.setEnabled(true);
			mUpgradedHeadView.mUpdateIgnoreLayout.setVisibility(View.VISIBLE);
		} else {
			rightBtn.setText(getString(R.string.upgrad_ignore_app_num, 0));
			rightBtn.setEnabled(false);
			mUpgradedHeadView.mUpdateIgnoreLayout.setVisibility(View.INVISIBLE);
		}
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SoftUpgradedActivity.this,
						SoftUpgradedIgnoreActivity.class);
				startActivity(intent);
			}
		});
	}

	private int getIgenoreSize() {
		// Counts map entries flagged ignore, not provider records.
		int ignoreSize = 0;
		for (Map.Entry<String, InstalledAppBean> entry : InstalledAppUpdate
				.getMap().entrySet()) {
			if (entry.getValue().ignore) {
				ignoreSize++;
			}
		}
		return ignoreSize;
	}

	@Override
	public void onEvent(int eventType, Intent data) {
		LogUtil.d("SoftUpgradedActivity", "eventType==" + eventType);
		// Upgrade and uninstall events refresh the ignore button. An upgrade also runs any pending
		// upgrade-all. Rebuilds are throttled: an event within half of SystemConst.SECOND of the
		// last accepted one is dropped, e.g. an app change right after an upgrade.
		if (eventType == SystemEventConst.EVENT_TYPE_UPGRADE
				|| eventType == SystemEventConst.EVENT_TYPE_UNINSTALL) {
			getIgnore();
		}
		if (eventType == SystemEventConst.EVENT_TYPE_UPGRADE) {
			updateAllByNotification();
			long time = System.currentTimeMillis();
			if (time - mEventTime > SystemConst.SECOND * 0.5) {
				mEventTime = time;
				handler.sendEmptyMessage(0);
			}
		}
		if (eventType == SystemEventConst.EVENT_TYPE_APP_CHANGE
				|| eventType == SystemEventConst.EVENT_TYPE_AUTO_APP_DOWNLOADED) {
			long time = System.currentTimeMillis();
			if (time - mEventTime > SystemConst.SECOND * 0.5) {
				mEventTime = time;
				handler.sendEmptyMessage(1);
			}
		}
	}

	private InstalledAppUpdate.OnRequesEndListener mOnRequesEndListener = new InstalledAppUpdate.OnRequesEndListener() {
		
		@Override
		public void onRequestEnd() {
			if (InstalledAppUpdate.STATE_REQUEST_END != InstalledAppUpdate.getCurState()) {
				showLoadFailed();
			} else  {
				showLoading(false);
			}
			if (guessYouLikeView != null) {
				guessYouLikeView.setPageFromStart();
			}
		}
	};
	
	private void showLoading(boolean show) {
		if (show) {
			// Shows only when hidden or empty, and adds the loading view once; hiding waits 0.7 of
			// SystemConst.SECOND, then removes all views so the next show adds it again.
			if (mLoadingLayer.getVisibility() != View.VISIBLE 
					|| mLoadingLayer.getChildCount() == 0) {
				mLoadingLayer.setVisibility(View.VISIBLE);
				if (mLoadingLayer.getChildCount() == 0) {
					mLoadingLayer.addView(mLoadingView.getView());
				}
				mLoadingView.showViewLoading();
			}
		} else {
			int delayTime = (int)(SystemConst.SECOND * 0.7);
			mLoadingLayer.postDelayed(new Runnable() {
				@Override
				public void run() {
					mLoadingLayer.removeAllViews();
					mLoadingLayer.setVisibility(View.GONE);
				}
			}, delayTime);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycle();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        PandaImageHelper.removeImage(getWindow().getDecorView());
	}
	
	private void recycle() {
		// Runs from both the back paths and onDestroy, undoing the four registrations made in
		// onCreate and clearing both header views.
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_AUTO_APP_DOWNLOADED, this);
		if (guessYouLikeView != null) {
			guessYouLikeView.clear();
		}
		if (mUpgradedHeadView != null) {
			mUpgradedHeadView.clear();
		}
	}
	
	/**
	 * Read from intent extras in onCreate and onNewIntent. From onCreate it is only acted on at
	 * the next upgrade event, via updateAllByNotification.
	 */
	private boolean isAllUpdate = false;
	
	private void updateAllByNotification() {
		if (isAllUpdate) {
			upgradAll();
			isAllUpdate = false;
		}
	}
}
