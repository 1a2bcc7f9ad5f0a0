/*
 * Builds a settings screen from three table views of toggles and clickable rows. Each toggle's
 * starting state is loaded from stored preferences, and changes are written back to the same keys.
 * Toggle changes reach onCheckedChanged and row clicks reach onClick; both switch on the integer
 * tag that onCreate attached, so a new row needs its id in both places. The large-download and
 * install-location rows open single-choice dialogs that save the pick and refresh their label.
 * Package deletion and cache clearing run on worker threads that report through mdeleteAppHandler,
 * which shows toasts and sets the shared SystemVal.cacheCleaning flag that onResume reads.
 */
package com.belnevio.android.teltatro.more;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.data.SaveFlowSetting;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.download.ResourceUtility;
import com.belnevio.android.teltatro.tableview.model.ToggleItem;
import com.belnevio.android.teltatro.tableview.model.ViewItem;
import com.belnevio.android.teltatro.tableview.widget.UITableView;
import com.belnevio.android.teltatro.util.content.StorageUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.FileUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.pandaspace.util.jni.RootUtil;
import com.teltatro.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends NdAnalyticsActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	protected Context mContext;

	protected Resources res;

	// 保存状态的checkbox
	private boolean autoInstallCheckBox;
	/**
	 * Starting states filled by iniSettingValue and handed to the toggle items; a later toggle
	 * change writes the preference but does not update these fields.
	 */
	private boolean slientInstallCheckBox;
	private boolean inWifiAutoUpdateDownloadCheckBox;
	private boolean installedAndDeleteCheckBox;
	private boolean mSaveFlowModeCheckBox;
	private boolean mSoftUpdateCheckBox;
	private boolean cleanUninstallResidueCheckBox;
	// 文字提示：弹出框内以及显示
	private ArrayList<String> mArrayDlgTip = new ArrayList<String>();
	/**
	 * mArrayShowTip holds the row labels and mArrayValue the size thresholds, paired by index; a
	 * label index equal to mArrayValue's size is used for the state where
	 * NOTIFY_LARGE_WITHOUT_WIFI is off.
	 */
	private ArrayList<String> mArrayShowTip = new ArrayList<String>();
	private ArrayList<Float> mArrayValue = new ArrayList<Float>();

	private TextView btnCleanCache;
	/**
	 * Assigned only when the install-location row is built in onCreate.
	 */
	private TextView mInstallDir;

	// 文字引用，用于初始化显示，选择对话框中也会刷新
	protected TextView sizeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		res = getResources();
		setIsScrollFinish(true);
		setContentView(2130903333);

		// 初始化显示文字
		initSizeStringAndValue();

		// Both init calls must come before the rows are built: the toggle items take the checkbox
		// fields as their initial state, and sizeText's label is picked from the lists.
		iniSettingValue();

		ActionBarUtility.initTitle(this, 2131297987);

		// 安装设置
		UITableView mTableView = (UITableView) findViewById(R.id.settings_install_view);
		// The silent-install toggle is only added on a rooted phone; its id is matched again in
		// onCheckedChanged.
		if (RootUtil.isPhoneRoot()) {
			mTableView.addToggleItem(new ToggleItem(mContext, 2131297988,
					2131297989, 2131297988, this, slientInstallCheckBox));
		}
		mTableView.addToggleItem(new ToggleItem(mContext, 2131297992, null,
				2131297992, this, autoInstallCheckBox));
		mTableView.addToggleItem(new ToggleItem(mContext, 2131297993, null,
				2131297993, this, installedAndDeleteCheckBox));
		// The Wi-Fi toggle is only added when external storage is present.
		if (StorageUtil.isSdExsit()) {
			mTableView.addToggleItem(new ToggleItem(mContext, 2131297994, null,
					2131297994, this, inWifiAutoUpdateDownloadCheckBox));
		}
		// 自定义删除游戏包
		View viewDelete = View.inflate(mContext, 2130903331, null);
		// 占文字
		TextView titleDelete = (TextView) viewDelete.findViewById(R.id.title);
		titleDelete.setText(2131298010);
		// 点击按钮
		TextView deleteView = (TextView) viewDelete.findViewById(R.id.view_item_btn);
		deleteView.setOnClickListener(this);
		// onClick switches on this tag to open the delete-packages dialog.
		deleteView.setTag(2131298010);
		ViewItem viewItemDelete = new ViewItem(viewDelete);
		viewItemDelete.setClickable(false);

		mTableView.addViewItem(viewItemDelete);

		// 安装位置，仅在API 8到13之间显示
		if (TelephoneUtil.getApiLevel() > Build.VERSION_CODES.ECLAIR_MR1
				&& TelephoneUtil.getApiLevel() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// 自定义安装位置
			View view = View.inflate(mContext, 2130903332, null);
			// This row is only built when the API level is above ECLAIR_MR1 (7) and below
			// ICE_CREAM_SANDWICH (14), that is 8 through 13; on other levels mInstallDir stays
			// null and createAppInstallLocation is never reached.
			view.setOnClickListener(this);
			view.setTag(2131298016);
			// 占文字
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(2131298016);
			// 隐藏第二个标题
			TextView subTitle = (TextView) view.findViewById(R.id.subtitle);
			subTitle.setVisibility(View.GONE);

			mInstallDir = (TextView) view.findViewById(R.id.size_tip);

			ViewItem viewItem = new ViewItem(view);
			// 显示当前数值
			String[] array = mContext.getResources().getStringArray(2131623947);
			int item = TelephoneUtil.getAppInstallLocation(this);
			// The install location returned is used directly as an index into the string array, so
			// it must fall within that array.
			mInstallDir.setText(array[item]);
			mTableView.addViewItem(viewItem);
		}

		mTableView.commit();

		// 流量模式
		UITableView mTableView1 = (UITableView) findViewById(R.id.settings_size_view);
		mTableView1.addToggleItem(new ToggleItem(mContext, 2131297996,
				2131297997, 2131297996, this, mSaveFlowModeCheckBox));

		// 自定义文件大于多少M不提示
		View view = View.inflate(mContext, 2130903332, null);
		view.setOnClickListener(this);
		view.setTag(2131297995);
		// 占文字
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(2131297995);
		// 占第二个标题
		TextView subTitle = (TextView) view.findViewById(R.id.subtitle);
		subTitle.setText(2131297998);

		sizeText = (TextView) view.findViewById(R.id.size_tip);

		ViewItem viewItem;
		boolean notify = PreferenceUtil.getBoolean(this, "NOTIFY_LARGE_WITHOUT_WIFI",
				PreferenceUtil.DEFAULT_NOTIFY_LARGE_FILE_WITHOUT_WIFI);
		// With the prompt turned off, the label is the last entry of mArrayShowTip.
		if (!notify) {
			sizeText.setText(mArrayShowTip.get(mArrayShowTip.size() - 1));
		} else {
			float value = PreferenceUtil.getFloat(this, "GPRS_DOWNLOAD_MAXSIZE",
					PreferenceUtil.DEFAULT_GPRS_DOWNLOAD_MAXSIZE);
			// indexOf compares boxed Floats with equals, so the stored value must match a
			// threshold exactly: 10.0 gives index 2 and the third label. A value not in the list
			// gives -1, get(-1) throws, and the fallback text is shown.
			int v = mArrayValue.indexOf(value);
			try {
				sizeText.setText(mArrayShowTip.get(v));
			} catch (IndexOutOfBoundsException e) {
				sizeText.setText("Prasing error");
			}
		}

		viewItem = new ViewItem(view);
		// 显示当前数值
		mTableView1.addViewItem(viewItem);
		mTableView1.commit();

		// 其他设置：软件自动更新，清除卸载残留，清除缓存
		UITableView mTableView2 = (UITableView) findViewById(R.id.settings_others_view);
		mTableView2.addToggleItem(new ToggleItem(mContext, 2131298007,
				2131298008, 2131298007,
				this, mSoftUpdateCheckBox));
		mTableView2.addToggleItem(new ToggleItem(mContext, 2131298017, null,
				2131298017, this, cleanUninstallResidueCheckBox));
		// 自定义缓存处理项
		View viewClean = View.inflate(mContext, 2130903331, null);
		// 占文字
		TextView titleClean = (TextView) viewClean.findViewById(R.id.title);
		titleClean.setText(2131297999);
		// 占按钮
		btnCleanCache = (TextView) viewClean.findViewById(R.id.view_item_btn);
		btnCleanCache.setOnClickListener(this);
		btnCleanCache.setText(2131298011);
		btnCleanCache.setTag(2131297999);
		ViewItem viewItemClean = new ViewItem(viewClean);
		viewItemClean.setClickable(false);
		mTableView2.addViewItem(viewItemClean);
		mTableView2.commit();

	}

	/**
	 * The flag is static and a cleaning thread can outlive an earlier instance of this screen, so
	 * the button state is re-read on every resume.
	 */
	@Override
	protected void onResume() {
		// 根据清理状态设置按钮是否可用
		if (SystemVal.cacheCleaning) {
			btnCleanCache.setEnabled(false);
		} else {
			btnCleanCache.setEnabled(true);
		}
		super.onResume();
	}

	/**
	 * 初始化设置的值
	 */
	private void iniSettingValue() {
		// 静默安装
		PreferenceUtil.getBoolean(mContext, "SLIENT_INSTALL", RootUtil.isExeRoot());
		// 自动安装
		autoInstallCheckBox = PreferenceUtil.getBoolean(mContext, "AUTO_INSTALL",
				PreferenceUtil.DEFAULT_AUTO_INSTALL);
		// Wifi差分包下载
		inWifiAutoUpdateDownloadCheckBox = PreferenceUtil.getBoolean(mContext, "WIFI_AUTO_UPDATE",
				PreferenceUtil.DEFAULT_WIFI_AUTO_UPGRADE);
		// 安装完成之后删除安装包
		installedAndDeleteCheckBox = PreferenceUtil.getBoolean(mContext,
				"DELETE_AFTER_INSTALLED", PreferenceUtil.DEFAULT_DELETE_AFTER_INSTALLED);
		// 流量模式
		mSaveFlowModeCheckBox = PreferenceUtil.getBoolean(mContext, "SAVE_FLOW_MODE",
				PreferenceUtil.DEFAULT_SAVE_FLOW_MODE);

		// 自动更新
		mSoftUpdateCheckBox = PreferenceUtil.getBoolean(mContext, "AUTO_SOFT_UPDATE_KEY",
				PreferenceUtil.DEFAULT_AUTO_SOFT_UPDATE);

		// Unlike the other keys, this one defaults to a literal true.
		cleanUninstallResidueCheckBox = PreferenceUtil.getBoolean(mContext, "KEY_CLEANUNINSTALLRESIDUE",
				true);

		// 静默安装
		slientInstallCheckBox = PreferenceUtil.getBoolean(mContext, "SLIENT_INSTALL", RootUtil.isExeRoot());
	}

	/**
	 * 初始化显示
	 */
	private void initSizeStringAndValue() {
		String[] arrayDialogTip = mContext.getResources().getStringArray(2131623937);
		addStrToArray(mArrayDlgTip, arrayDialogTip);

		String[] arrayShowTip = mContext.getResources().getStringArray(2131623938);
		addStrToArray(mArrayShowTip, arrayShowTip);

		// Four thresholds, in the same order as the dialog choices; the choice after the last one
		// means no prompt.
		mArrayValue.add(new Float(0.00f));
		mArrayValue.add(new Float(5.00f));
		mArrayValue.add(new Float(10.00f));
		mArrayValue.add(new Float(50.00f));
	}

	/**
	 * 把String数组添加到List<String>
	 */
	private void addStrToArray(List<String> array, String[] strs) {
		for (int i = 0; i < strs.length; i++) {
			array.add(strs[i]);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every toggle built in onCreate carries an Integer tag; an untagged button would fail
		// when the tag is unboxed.
		int tagId = (Integer) buttonView.getTag();
		switch (tagId) {
		// 静默安装
		case 2131297988:
			if (isChecked) {
				if (RootUtil.isExeRoot()) {
					PreferenceUtil.putBoolean(mContext, "SLIENT_INSTALL", true);
				} else {
					// If root is not yet usable, RootUtil.moveSuFile runs off the main thread. On
					// success the preference is stored as true; on failure a toast is shown and
					// the switch is turned back off.
					AsyncTask<String, String, Boolean> task = new AsyncTask<String, String, Boolean>() {

						@Override
						protected Boolean doInBackground(String... params) {
							try {
								RootUtil.moveSuFile(mContext.getApplicationContext());
							} catch (RootUtil.RootException e) {
								return false;
							}
							return true;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							if (result) {
								PreferenceUtil.putBoolean(mContext, "SLIENT_INSTALL", true);

							} else {
								ToastUtil.showToast(mContext, 2131297386);
								// setChecked(false) calls this listener again with false, so the
								// else branch writes false and records the off event.
								buttonView.setChecked(false);
							}
							super.onPostExecute(result);
						}

					};
					task.execute();
				}
				// Recorded as soon as the task starts, before its result is known.
				NdWrapAnalytics.onEvent(this, 140409);
				
			} else {
				PreferenceUtil.putBoolean(mContext, "SLIENT_INSTALL", false);
				NdWrapAnalytics.onEvent(this, 140410);
			}
			break;
		// 自动安装
		case 2131297992:
			if (isChecked) {
				NdWrapAnalytics.onEvent(mContext, 140205);
			} else {
				NdWrapAnalytics.onEvent(mContext, 140206);
			}
			PreferenceUtil.putBoolean(mContext, "AUTO_INSTALL", isChecked);
			break;
		// 安装完成之后删除安装包
		case 2131297993:
			if (isChecked) {
				NdWrapAnalytics.onEvent(mContext, 140207);
			} else {
				NdWrapAnalytics.onEvent(mContext, 140208);
			}
			PreferenceUtil.putBoolean(mContext, "DELETE_AFTER_INSTALLED", isChecked);
			break;
		// Wifi下自动更新
		case 2131297994:
			if (isChecked) {
				NdWrapAnalytics.onEvent(mContext, 190094);
			} else {
				NdWrapAnalytics.onEvent(mContext, 190093);
			}
			PreferenceUtil.putBoolean(mContext, "WIFI_AUTO_UPDATE", isChecked);
			// Each change of this toggle records two events, one before and one after the
			// preference write.
			if (isChecked) {
				NdWrapAnalytics.onEvent(mContext, 160036);
			} else {
				NdWrapAnalytics.onEvent(mContext, 160035);
			}
			break;
		// 是否省流量模式
		case 2131297996:
			// 统计是否开启省流量模式
			if (isChecked)
				NdWrapAnalytics.onEvent(mContext, 140210);
			else
				NdWrapAnalytics.onEvent(mContext, 140211);
			PreferenceUtil.putBoolean(mContext, "SAVE_FLOW_MODE", isChecked);
			break;
		// 软件自动更新
		case 2131298007:
			// 统计是否开启软件自动更新
			if (isChecked)
				NdWrapAnalytics.onEvent(mContext, 140212);
			else
				NdWrapAnalytics.onEvent(mContext, 140213);
			PreferenceUtil.putBoolean(mContext, "AUTO_SOFT_UPDATE_KEY", isChecked);
			break;
		// 清除卸载残留
		case 2131298017:
			if (isChecked)
				NdWrapAnalytics.onEvent(mContext, 190051);
			else
				NdWrapAnalytics.onEvent(mContext, 190052);
			PreferenceUtil.putBoolean(mContext, "KEY_CLEANUNINSTALLRESIDUE", isChecked);
			break;
		default:
			break;
		}
		// Called after every change, including unmatched tags, so it runs after the value has been
		// written.
		SaveFlowSetting.initSetting(mContext);
	}

	/**
	 * 对应4个button的事件
	 */
	@Override
	public void onClick(View v) {
		// Every view given this listener in onCreate has an Integer tag; a view without one would
		// fail when the tag is unboxed.
		int tag = (Integer) v.getTag();
		switch (tag) {
		// 删除已安装的发现包
		case 2131298010:
			// 删除已安装发现包内部
			cleanApkDialog();
			break;
		// 安装位置
		case 2131298016:
			// 创建对话框内部
			createAppInstallLocation();
			break;
		// 大文件提示
		case 2131297995:
			// 创建对话框内部
			createGprsDialog();
			break;
		// 删除缓存
		case 2131297999:
			// 删除缓存内部
			cleanCacheDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 清除已安装apk对话框
	 */
	private void cleanApkDialog() {
		new SystemAlertDialog.Builder(mContext).setTitle(2131298012)
				.setMessage(2131298013)
				.setPositiveButton(2131297946, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						NdWrapAnalytics.onEvent(mContext, 140209);
						/**
						 * 耗时操作,在新的线程里执行
						 */
						Thread t = new Thread() {
							@Override
							public void run() {
								// Messages 0 and 1 bracket the deletion. The handler was created
								// on the main thread, so its toasts and the change event run there
								// rather than on this worker.
								mdeleteAppHandler.sendEmptyMessage(0);
								ResourceUtility.deleteAllInstalledApk(mContext);
								mdeleteAppHandler.sendEmptyMessage(1);
							}
						};
						t.start();
					}
				}).setNegativeButton(2131297949, null).create().show();
	}

	/**
	 * 清除缓存的对话框
	 */
	private void cleanCacheDialog() {
		new SystemAlertDialog.Builder(mContext).setTitle(2131297943)
				.setMessage(2131298000)
				.setPositiveButton(2131297946, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						/**
						 * 耗时操作,在新的线程里执行
						 */
						Thread t = new Thread() {
							@Override
							public void run() {
								try {
									// Message 2 disables the cache button before deleting. Message
									// 3 reports success; any exception sends 4 instead. Both 3 and
									// 4 clear the flag and re-enable the button.
									mdeleteAppHandler.sendEmptyMessage(2);
									// 删除HTTP数据缓存和图片缓存
									FileUtil.delele(SystemConst.CACHE_HTTP_DATA_DIR);
									FileUtil.delele(SystemConst.IMAGE_DIR);
									mdeleteAppHandler.sendEmptyMessage(3);
								} catch (Exception e) {
									mdeleteAppHandler.sendEmptyMessage(4);
								}
							}
						};
						t.start();
						// Recorded when the worker starts, not when deletion finishes.
						NdWrapAnalytics.onEvent(mContext, 150142);
					}
				}).setNegativeButton(2131297949, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}

	/**
	 * 非Wifi下载大文件提示对话框
	 */
	public void createGprsDialog() {

		// 获取对话框Builder实例代码如下
		SystemAlertDialog.Builder builder = new SystemAlertDialog.Builder(mContext);
		builder.setTitle(2131298004);

		boolean notify = PreferenceUtil.getBoolean(mContext, "NOTIFY_LARGE_WITHOUT_WIFI",
				PreferenceUtil.DEFAULT_NOTIFY_LARGE_FILE_WITHOUT_WIFI);
		int count = mArrayValue.size();
		int item;
		if (!notify) {
			// count is 4 here, which preselects the choice after the last threshold.
			item = count;
		} else {
			float value = PreferenceUtil.getFloat(this, "GPRS_DOWNLOAD_MAXSIZE",
					PreferenceUtil.DEFAULT_GPRS_DOWNLOAD_MAXSIZE);
			// Gives -1 when the stored value matches no threshold.
			item = mArrayValue.indexOf(value);
		}

		builder.setSingleChoiceItems(2131623937, item, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With which equal to 4 the prompt is turned off. With which equal to 1, the
				// threshold 5.0 is stored and the prompt turned on.
				if (which >= mArrayValue.size()) {
					PreferenceUtil.putBoolean(mContext, "NOTIFY_LARGE_WITHOUT_WIFI", false);
				} else {
					PreferenceUtil.putFloat(mContext, "GPRS_DOWNLOAD_MAXSIZE",
							mArrayValue.get(which));
					PreferenceUtil.putBoolean(mContext, "NOTIFY_LARGE_WITHOUT_WIFI", true);
				}
				// 设置文字（相当于当前对话框的选值）
				sizeText.setText(mArrayShowTip.get(which));
				// Each of the five choices records its own event.
				switch (which) {
				case 0:
					NdWrapAnalytics.onEvent(mContext, 190045);
					break;
				case 1:
					NdWrapAnalytics.onEvent(mContext, 190046);
					break;
				case 2:
					NdWrapAnalytics.onEvent(mContext, 190047);
					break;
				case 3:
					NdWrapAnalytics.onEvent(mContext, 190048);
					break;
				case 4:
					NdWrapAnalytics.onEvent(mContext, 190049);
					break;
				default:
					break;
				}
				dialog.dismiss();
			}

		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 应用安装位置对话框
	 */
	public void createAppInstallLocation() {

		String[] array = mContext.getResources().getStringArray(2131623947);
		// 获取对话框Builder实例代码如下
		SystemAlertDialog.Builder builder = new SystemAlertDialog.Builder(mContext);
		builder.setTitle(2131298016);

		int item = TelephoneUtil.getAppInstallLocation(this);
		LogUtil.d("SettingsActivity", "createAppInstallLocation item=" + item);
		builder.setSingleChoiceItems(2131623947, item, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is stored directly as the location index, the same index
				// getAppInstallLocation returns for the preselected choice.
				TelephoneUtil.setAppInstallLocation(SettingsActivity.this, which);
				// 设置文字（相当于当前对话框的选值）
				mInstallDir.setText(array[which]);
				dialog.dismiss();
			}

		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 删除安装包和清除缓存的进度提示
	 */
	private Handler mdeleteAppHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 0 and 1 come from package deletion; codes 2, 3 and 4 come from cache clearing.
			switch (msg.what) {
			case 0:
				ToastUtil.showToast(mContext, 2131298014);
				break;
			case 1:
				ToastUtil.showToast(mContext, 2131298015);
				// 通知改变
				Intent data = new Intent();
				// 指定改变多个
				data.putExtra("multiple", true);
				// Tells listeners of EVENT_TYPE_APP_CHANGE that several apps changed at once,
				// through the "multiple" extra.
				SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_APP_CHANGE, data);
				break;
			case 2:
				ToastUtil.showToast(mContext, 2131298001);
				// 暂停，以防多次删除
				SystemVal.cacheCleaning = true;
				btnCleanCache.setEnabled(false);
				break;
			case 3:
				ToastUtil.showToast(mContext, 2131298002);
				SystemVal.cacheCleaning = false;
				btnCleanCache.setEnabled(true);
				break;
			case 4:
				ToastUtil.showToast(mContext, 2131298003);
				SystemVal.cacheCleaning = false;
				btnCleanCache.setEnabled(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
