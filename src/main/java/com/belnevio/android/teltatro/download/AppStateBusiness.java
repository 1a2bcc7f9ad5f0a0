/*
 * Works out, caches and acts on the state of an app's action button. getBtnState combines the
 * download task found by TaskHelper, the in-memory auto-download record, and the installed package
 * or downloaded APK into one integer state. It stores that state in a static map keyed by package
 * name and on the bean itself. setText turns the integer into button text, colors and progress,
 * while excuteFunction recomputes it on a click and runs the matching action: download, pause,
 * resume, install, open, update, pay or an error dialog. A static listener clears cached entries
 * on install, uninstall and app-change events.
 */
package com.belnevio.android.teltatro.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.autodownload.AutoDownloadManager;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.bean.ItemType;
import com.belnevio.android.teltatro.bean.WarnBean;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.business.SoftBusiness;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.net.FetchBeanHandler;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.CacheDataUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.bean.TaskState;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.task.AppTask;
import com.belnevio.pandaspace.download.task.Task;
import com.belnevio.pandaspace.download.util.ApplicationUtil;
import com.belnevio.pandaspace.download.util.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 应用状态业务逻辑，判断应用是点击、升级、安装、打开、支付还是其他操作 */
public class AppStateBusiness {
	/**
	 * Colors returned by getStateColor and applied to the category header that
	 * formatWarnCateTextView builds in the warning dialog.
	 */
	static final int COLOR_GREEN = Color.rgb(113, 167, 1);
	static final int COLOR_YELLOW = Color.rgb(248, 105, 0);
	static final int COLOR_RED = Color.rgb(221, 3, 3);
	static final int COLOR_GRAY = Color.rgb(118, 118, 118);

	/** 应用按钮状态缓存，以包名为键 */
	private static Map<String, Integer> mStateCache = new HashMap<String, Integer>();

	static {
		// 安装、卸载、应用变化事件发生时移除相应应用的状态缓存，批量变化时清空缓存
		SystemEvent.PreEventListener mPreLis = new SystemEvent.PreEventListener() {
			// Reads the package name and a multiple flag from the event intent. A batch change
			// clears the whole map, and a single change removes only the entry for packageName.
			// Other event types leave the cache alone.
			public void onPreEvent(int type, Intent intent) {

				String packageName = intent.getStringExtra("packageName");
				boolean multiple = intent.getBooleanExtra("multiple", false);
				if (type == SystemEventConst.EVENT_TYPE_INSTALL
						|| type == SystemEventConst.EVENT_TYPE_UNINSTALL
						|| type == SystemEventConst.EVENT_TYPE_APP_CHANGE) {
					if (multiple) {
						clearCache();
					} else {
						removeCache(packageName);
					}
				}
			}
		};

		// One listener instance is registered for all three event types, and this happens in the
		// static initializer. Invalidation therefore starts only once the class has been loaded.
		SystemEvent.addPreListener(SystemEventConst.EVENT_TYPE_INSTALL,
				mPreLis);
		SystemEvent.addPreListener(SystemEventConst.EVENT_TYPE_UNINSTALL,
				mPreLis);

		SystemEvent.addPreListener(SystemEventConst.EVENT_TYPE_APP_CHANGE,
				mPreLis);

	}

	/** 清空应用界面状态 */
	public static void clearCache() {
		// Afterwards getBtnStateFromCache returns -1 for every app until getBtnState or setBtnText
		// fills entries again.
		mStateCache.clear();
	}

	/** 清空单个应用状态 */
	public static void removeCache(String packageName) {
		mStateCache.remove(packageName);
	}

	/**
	 * 从缓存获取按钮状态，缓存中存在时同时写回应用的状态
	 * 
	 * @param bean
	 * @return 缓存中的状态，不存在时返回-1
	 */
	public static int getBtnStateFromCache(Context cxt, AppBean bean) {
		// -1 is the miss marker, and setBtnTextFromCache maps it to state 1.
		int state = -1;
		Integer localState = mStateCache.get(bean.identifier);
		if (localState != null) {
			// Writing the cached value back keeps bean.state in step with what getBtnState last
			// computed for this package.
			bean.state = localState;
			state = localState;
		}
		return state;
	}

	/**
	 * 根据下载任务、自动下载任务以及安装情况计算应用的按钮状态，并写入缓存
	 * 
	 * @param info
	 */
	public static int getBtnState(Context cxt, AppBean info) {
		int state = 1;
		String packageName = info.identifier;
		int versionCode = 0;
		// versionCode is held as a string on the bean. If parsing fails, the exception is
		// swallowed and 0 is used for the task lookups and version comparisons below.
		try {
			versionCode = Integer.valueOf(info.versionCode);
		} catch (Exception e) {
		}
		// 查找普通下载任务和自动下载任务
		final AppTask appTask = TaskHelper.seachAppTask(info.identifier,
				versionCode);
		// A normal AppTask takes precedence over an auto-download record. The auto record is
		// looked up in memory only and decides the state just when no AppTask exists.
		AppTaskInfo autoTaskInfo = AutoDownloadManager.getInstance()
				.getAutoDownloadTaskInfoFromMem(info.identifier, versionCode);

		// -100 is a sentinel that lands in the default case. Each case maps a task state to a
		// button state. When only an auto-download record exists, the in-progress cases fall back
		// to checkNormalOrSmartUpdate, so the button offers an update instead of task controls.
		int tempState = -100;
		int errorCode = 0;
		if (appTask != null || autoTaskInfo != null) {
			if (appTask != null) {
				tempState = appTask.getState().value();
				errorCode = appTask.getState().getErrorCode();
			} else if (autoTaskInfo != null) {
				// 通过查询本地是否有文件来判断智能下载apk文件是否下载完毕
				if (autoTaskInfo.existDoneFile()) {
					// An auto-download record has no live task state, so the presence of its
					// finished file is mapped onto task states 15 and 14. These then go through
					// the same switch as a real task.
					tempState = 15;
				} else {
					tempState = 14;
				}
			}
			LogUtil.d("TAG", "当前的状态：" + tempState);
			// For example, an AppTask in state 12 gives button state 0, which excuteFunction
			// stops. State 14 gives 9, which is re-added. States 101 or 102 give 17, which setText
			// draws disabled.
			switch (tempState) {
			case 11:
				if (appTask != null) {
					state = 18;
				} else if (autoTaskInfo != null) {
					state = checkNormalOrSmartUpdate(info);
				}
				break;
			case 12:
			case 13:
			case 103:
				if (appTask != null) {
					state = 0;
				} else if (autoTaskInfo != null) {
					state = checkNormalOrSmartUpdate(info);
				}
				break;
			case 14:
				if (appTask != null) {
					state = 9;
				} else if (autoTaskInfo != null) {
					state = checkNormalOrSmartUpdate(info);
				}
				break;
			case 15:
				state = getDoneState(packageName, versionCode, info);
				break;
			case 16:
				// Task state 16 defaults to button state 10, which excuteFunction answers with a
				// retry. Only error code -14 on a real task gives 16 instead, which is routed to
				// noSpaceErrorOperate.
				state = 10;
				switch (errorCode) {
				case -14:// 空间不足
					if (appTask != null) {
						state = 16;
					} else if (autoTaskInfo != null) {
						state = checkNormalOrSmartUpdate(info);
					}
					break;
				default:
					break;
				}
				break;
			case 101:
			case 102:
				state = 17;
				break;

			default:
				// Any unrecognised task state, including the -100 sentinel, shows a plain free or
				// paid download.
				if (info.isFree()) {
					state = 1;
				} else {
					state = 2;
				}
			}
			// 应用状态已经改变，缓存当前应用状态
			mStateCache.put(info.identifier, state);
			// Both branches write the result to the cache and to bean.state. This lets
			// getBtnStateFromCache return it later without repeating the task, package and file
			// lookups.
			info.state = state;
		} else {
			// With no task, the state comes from the install and file checks. getDoneState's
			// fallback of 1 becomes 2 for a paid app, which setText draws with the price and
			// excuteFunction sends to payDownload.
			state = getDoneState(packageName, versionCode, info);
			// check for free
			if (!info.isFree() && state == 1) {
				state = 2;
			}
			mStateCache.put(info.identifier, state);
			info.state = state;
		}

		return state;
	}

	/**
	 * 返回没有下载任务时的按钮状态：安装中、打开、安装、升级或免费下载
	 * 
	 * @param packageName
	 * @param versionCode
	 * @param info
	 * @return
	 */
	private static int getDoneState(String packageName, int versionCode,
			AppBean info) {
		// 1 remains when no install is running, the exact version is not installed, no APK exists,
		// and there is no installed copy older than the bean's version.
		int state = 1;
		// Two file names are tried inside BASE_DIR/apps: first the one built from name,
		// versionName and resId, then identifier_versionCode. For example, identifier a.b with
		// versionCode 42 falls back to a.b_42.apk.
		String fileName = ResourceUtility.getFileName(info.name,
				info.versionName, String.valueOf(info.resId));
		String saveDir = SystemConst.BASE_DIR + "/" + "apps";
		File file = new File(saveDir, fileName + ".apk");
		if (!file.exists()) {
			fileName = MessageFormat.format("{0}_{1}", info.identifier,
					String.valueOf(versionCode));
			file = new File(saveDir, fileName + ".apk");
		}

		// The checks run in priority order. An install in progress (11) beats an installed
		// matching version (5), which beats a downloaded APK (3), which beats an update offer (4
		// or 14).
		if (PackageUtil.isInstalling(packageName, versionCode)) {
			state = 11;
		} else {
			Context mContext = Teltatro.getContext();
			PackageInfo installedPackageInfo = ApplicationUtil.getPackageInfo(
					mContext, packageName);
			// 如果已安装并且版本号一样，点击时则为打开
			if ((installedPackageInfo != null && installedPackageInfo.versionCode == versionCode)) {
				state = 5;
			} else {
				if (FileUtils.exist(file)) {
					state = 3;
				} else {
					// An installed copy with an equal-or-higher versionCode than the bean, or no
					// installed copy at all, leaves state 1.
					if (installedPackageInfo != null
							&& installedPackageInfo.versionCode < versionCode) {
						state = checkNormalOrSmartUpdate(info);
					}
				}
			}
		}
		return state;
	}

	/**
	 * 检查是否为正常或智能升级按钮状态
	 * 
	 * @param info
	 * @return 智能升级返回14，正常升级返回4
	 */
	public static int checkNormalOrSmartUpdate(AppBean info) {
		// 是否为智能升级
		boolean isSmartUpdate = false;
		String packageName = info.identifier;
		int versionCode = 0;
		try {
			versionCode = Integer.valueOf(info.versionCode);
		} catch (Exception e) {
		}
		// 获得更新该应用类型，是否为增量
		Map<String, InstalledAppBean> appbeanMap = InstalledAppUpdate.getMap();
		InstalledAppBean upadtableInfo = appbeanMap.get(packageName);

		// A non-empty incSize other than "0" on the bean decides smart update at once. Otherwise
		// the InstalledAppUpdate entry must be incremental and carry the same versionCode as the
		// bean, so an entry for another version does not count.
		boolean isDetailSmartUpdate = (!TextUtils.isEmpty(info.incSize) && !"0"
				.equals(info.incSize));

		if (isDetailSmartUpdate) {
			isSmartUpdate = true;
		} else if ((upadtableInfo != null)
				&& upadtableInfo.isIncreUpdate()
				&& upadtableInfo.versionCode == versionCode) {
			isSmartUpdate = true;
		}

		int state;
		if (isSmartUpdate) {
			// The returned 14 or 4 is used directly as a button state by getBtnState and
			// getDoneState, and download compares it with 14.
			state = 14;
		} else {
			state = 4;
		}

		return state;
	}

	/**
	 * 应用更新
	 * 
	 * @param info
	 */
	public static void updateClick(Context cxt, AppBean info) {
		// Reuses the pack type remembered for the installed version. The cache key is identifier,
		// a colon, then the installed versionCode (not the bean's target version). A hit is added
		// as the packtype query value, and the URL is written back to info.downloadUrl.
		UrlParse url = new UrlParse(info.downloadUrl);
		Context mContext = Teltatro.getContext();
		// 如果缓存了已安装版本的打包类型，则产生下载任务时添加packtype
		InstalledAppBean ab = SoftUtil.getInstalledAppBean(mContext,
				info.identifier);
		String key = MessageFormat.format("{0}:{1}", info.identifier,
				ab.versionCode);
		String value = CacheDataUtil.get(Teltatro.getContext(),
				"key_package_type", key);

		if (!TextUtils.isEmpty(value)) {
			url.putValue("packtype", value);
			info.downloadUrl = url.toString();
		}

		// tip is passed as true, so TaskHelper.addTask receives true for its tip argument if a
		// download is started.
		updateClick(cxt, info, true);
	}

	/**
	 * 安装操作的封装
	 * 
	 * @param file
	 */
	public static void installClick(Context cxt, File file) {
		// Does nothing when the file does not exist.
		if (FileUtils.exist(file)) {
			PackageUtil.installApplication(cxt, file, null);
		}

	}

	/**
	 * 应用更新，已下载完成则直接安装，否则下载
	 * 
	 * @param info
	 * @param tip
	 */
	public static void updateClick(Context cxt, AppBean info, boolean tip) {
		try {
			// An APK already downloaded for this exact version is installed instead of being
			// fetched again. Any exception is only printed, so a failed update leaves no trace
			// beyond the log.
			File file = TaskHelper.getDoneApkFile(info.identifier, info.name,
					info.versionName, info.versionCode, info.resId);
			if (!FileUtils.exist(file)) {
				downloadEx(cxt, info.downloadUrl, tip);
			} else {
				PackageUtil.installApplication(cxt, file, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only info.downloadUrl is used here. The other bean fields play no part, because download
	 * rebuilds its own beans from the URL.
	 */
	public static void downloadEx(Context cxt, AppBean info, boolean tip) {
		UrlParse durl = new UrlParse(info.downloadUrl);
		download(cxt, durl, tip);
	}

	public static void downloadEx(Context cxt, String downloadUrl, boolean tip) {
		// Builds a bean from the URL's own parameters and passes it to the bean overload, which
		// turns the URL back into a UrlParse for download.
		AppBean info = new AppBean();
		UrlParse urlParse = new UrlParse(downloadUrl);
		info.initDataFromUrl(urlParse);
		info.downloadUrl = downloadUrl;
		downloadEx(cxt, info, tip);
	}

	public static void download(Context cxt, UrlParse url, boolean tip) {
		download(cxt, url, tip, true);
	}

	public static void downloadFromWeb(Context cxt, UrlParse durl) {
		// For a link opened from a page, the button state is recomputed first. A finished APK
		// (state 3) is installed directly; anything else goes through download, which also handles
		// pay links.
		AppBean info = new AppBean(durl);
		final int btnState = getBtnState(cxt, info);
		if (btnState == 3) {
			File file = TaskHelper.getDoneApkFile(info.identifier, info.name,
					info.versionName, info.versionCode, info.resId);
			if (FileUtils.exist(file)) {
				PackageUtil.installApplication(cxt, file, null);
			}
		} else {
			download(cxt, durl, true, true);
		}

	}

	public static void download(Context cxt, UrlParse durl, boolean tip,
			boolean smartUpgradeTip) {
		// An act value of "601" sends the URL to pay. Every other link becomes a SOFT download
		// task.
		String act = durl.getValue("act");
		if (String.valueOf(601).equals(act)) {
			pay(cxt, durl.toString());
		} else {
			// The returned code matters below: only a non-negative code combined with a smart
			// update shows the size toast.
			int code = TaskHelper.addTask(cxt, durl.toString(), ItemType.SOFT,
					tip);

			// 添加普通下载任务后，删除该应用的智能下载记录
			try {
				// Once a normal task is added, the stored auto-download record is removed so
				// getBtnState stops relying on it. A failure here is printed and does not prevent
				// the toast below.
				AppBean bean = new AppBean(durl);

				// 删除智能下载
				AutoDownloadManager.getInstance().deleteAutoDownloadTaskInfo(
						bean.identifier);
			} catch (Exception e) {
				e.printStackTrace();
			}

			AppBean bean = new AppBean();
			bean.initDataFromUrl(durl);
			// The incremental size is taken from the InstalledAppUpdate entry when there is one,
			// otherwise from the bean parsed from the URL.
			InstalledAppBean installedAppBean = InstalledAppUpdate.getMap().get(
					bean.identifier);
			boolean isSmartUpdate = false;
			if (checkNormalOrSmartUpdate(bean) == 14)
				isSmartUpdate = true;
			// 智能更新提示
			if (code >= 0 && isSmartUpdate) {
				String incSize;
				if (installedAppBean != null) {
					incSize = installedAppBean.incSize;
				} else {
					incSize = bean.incSize;
				}
				// The toast shows full size minus incremental size. For example, parsed values of
				// 10485760 and 3145728 leave 7340032, which formatFileSize treats as bytes.
				long netSize = StringUtil.parseKbOrMbToLong(bean.size) - StringUtil.parseKbOrMbToLong(incSize);

				ToastUtil.showToast(cxt, cxt.getString(2131297561, Formatter.formatFileSize(cxt, netSize)));
			}
			LogUtil.e("TAG", "");
		}
	}

	/** 下载警告处理未结束时为true，此时不能再次点击下载 */
	static boolean reDown = false;

	private static int tipCount = 0;

	public static void pay(Context cxt, String url) {
		// Same pay flow as excuteFunction's state 2, but starting from a raw URL string.
		// payDownload receives null as its second argument.
		final SoftBusiness mSoftBusiness = new SoftBusiness(cxt);
		final UrlParse downloadUrlParse = new UrlParse();
		downloadUrlParse.iniUrl(url);
		mSoftBusiness.payDownload(downloadUrlParse, null);
	}

	/**
	 * 根据缓存的状态为按钮设置相应的文字，缓存中没有时按免费下载显示
	 * 
	 * @param info
	 * @param btn
	 */
	public static void setBtnTextFromCache(Context cxt, AppBean info, Button btn) {
		// Skips the task and file lookups of getBtnState. The text can therefore lag behind
		// reality until getBtnState or setBtnText runs for this app.
		int state = getBtnStateFromCache(cxt, info);
		if (state == -1) {
			state = 1;
		}
		setText(info, btn, state);
	}

	/**
	 * 根据应用的当前状态为按钮设置相应的文字
	 * 
	 * @param info
	 * @param btn
	 */
	public static void setBtnText(Context cxt, AppBean info, Button btn) {

		// Recomputes and recaches the state before drawing, unlike setBtnTextFromCache.
		int btnState = getBtnState(cxt, info);
		setText(info, btn, btnState);
	}

	/**
	 * 显示版本和数据大小，有增量更新时划掉原大小并显示增量大小
	 * 
	 * @param info
	 * @param tx
	 * @param limit
	 */
	public static void setVersionSizeText(Context ctx, AppBean info,
			TextView tx, int limit) {

		// The plain version-and-size text is set first, so it stays as-is when there is no update
		// entry or no incremental size.
		tx.setText(ctx.getString(2131296839,
				StringUtil.limitStr(info.versionName, limit), info.size));
		if (InstalledAppUpdate.getMap().containsKey(info.identifier)) {
			InstalledAppBean app = InstalledAppUpdate.getMap().get(
					info.identifier);
			// 当没有智能更新时，就显示下载版的大小
			if (TextUtils.isEmpty(app.incSize) || app.incSize.equals("0")) {
				return;
			}

			// Span offsets worked through: with size "10MB" and incSize "3MB", s is "10MB  3MB".
			// If s starts at index 20, the strikethrough covers 20 to 24, the two spaces are
			// skipped, and green covers 26 to 29.
			String s = info.size + "  " + app.incSize;

			String text = ctx.getString(2131296839,
					StringUtil.limitStr(info.versionName, limit), s);
			int sizeStart = text.indexOf(s);
			int sizeEnd = sizeStart + info.size.length();
			int sizeStart2 = sizeEnd + 2;
			int sizeEnd2 = sizeStart + s.length();
			int green = 0xFF008000;
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.setSpan(new StrikethroughSpan(), sizeStart, sizeEnd,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new ForegroundColorSpan(green), sizeStart2, sizeEnd2,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			tx.setText(style);

		}
	}

	/**
	 * A null button is ignored.
	 */
	public static void setText(AppBean info, Button btn, int btnState) {
		if (btn != null) {
			// Padding, left drawable, enabled flag and, for a ProgressButton, progress and text
			// color are reset first. The same button is redrawn for whatever state comes next, and
			// styling from an earlier state would otherwise remain.
			ProgressButton pbtn = getProgressButtonInstance(btn);
			if (pbtn != null) {
				pbtn.resetButton();
			}
			btn.setPadding(0, 0, 0, 0);
			btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			btn.setEnabled(true);
			if (pbtn != null) {
				pbtn.setTextColor(pbtn.text_color);
			}
			switch (btnState) {
			case 0:
				// Progress comes from the live task found with an AppTaskInfo built from the bean.
				// With no matching task, the ProgressButton stays as reset. A plain Button just
				// gets a text label.
				ProgressButton pb = getProgressButtonInstance(btn);
				if (pb != null) {
					AppTaskInfo tInfo = getInfo(info);
					Task<?, ?> task = TaskHelper.seachTask(tInfo);
					if (task != null) {
						TaskState state = task.getState();
						// showDecimal switches the ProgressButton into decimal mode before the
						// value is set.
						if (info.showDecimal) {
							pb.setProgressDecimal(true);

							pb.setProgressDecimal(state.getProgressValue());
						} else {
							pb.setProgress(state.getProgressValue());
						}
					}

				} else {
					btn.setText(2131297101);
				}

				break;
			case 1:
				btn.setText(2131297960);
				break;
			case 2:
				// In the paid state, the price text sits next to a left drawable. Padding comes
				// from the ProgressButton's pay_drawable_padding, or is 5px on the left of a plain
				// Button.
				if (pbtn != null) {
					btn.setPadding(pbtn.pay_drawable_padding, 0,
							pbtn.pay_drawable_padding, 0);
				} else {
					btn.setPadding(5, 0, 0, 0);
				}

				btn.setCompoundDrawablesWithIntrinsicBounds(
						2130838082, 0, 0, 0);
				btn.setCompoundDrawablePadding(2);
				btn.setText(info.price);
				break;
			case 3:
				btn.setText(2131297142);
				break;
			case 4:
				btn.setText(2131296901);
				btn.setTextColor(btn.getContext().getResources()
						.getColor(2131165306));
				break;
			case 5:
				btn.setText(2131297119);
				break;
			case 9:

				// For a paused task, the stored progress is drawn with the paused label. A
				// non-empty pauseText on the ProgressButton then replaces the button text.
				ProgressButton pb3 = getProgressButtonInstance(btn);
				if (pb3 != null) {
					AppTaskInfo tInfo = getInfo(info);
					Task<?, ?> task = TaskHelper.seachTask(tInfo);
					if (task != null) {
						TaskState state = task.getState();
						pb3.setText(state.getProgressValue(),
								2131297102);
						if (!TextUtils.isEmpty(pb3.pauseText)) {
							btn.setText(pb3.pauseText);
						}
					}

				} else {
					btn.setText(2131297102);
				}

				break;
			case 10:
			case 15:
			case 16:

				// States 10, 15 and 16 share one label and progress display, but excuteFunction
				// gives each of them a different action.
				ProgressButton pb2 = getProgressButtonInstance(btn);
				if (pb2 != null) {
					AppTaskInfo tInfo = getInfo(info);
					Task<?, ?> task2 = TaskHelper.seachTask(tInfo);
					if (task2 != null) {
						TaskState state = task2.getState();
						pb2.setText(state.getProgressValue(),
								2131297103);
					}

				} else {
					btn.setText(2131297103);
				}

				break;
			case 11:
				// States 11, 13 and 17 disable the button and grey its text.
				btn.setText(2131297962);
				btn.setEnabled(false);
				btn.setTextColor(0xff999999);
				break;
			case 13:
				btn.setText(2131297964);
				btn.setEnabled(false);
				btn.setTextColor(0xff999999);
				break;
			case 14:
				btn.setPadding(5, 0, 5, 0);

				// One specific view id gets the normal update label instead of the smart-update
				// label. The text color comes from the ProgressButton's smart_update_text_color,
				// or green on a plain Button.
				if (2131231489 == btn.getId()) {
					btn.setText(2131296901);
				} else {
					btn.setText(2131297961);
				}
				if (pbtn != null) {
					pbtn.setTextColor(pbtn.smart_update_text_color);
				} else {
					btn.setTextColor(0xFF008000);
				}

				break;
			case 17:
				btn.setText(2131297964);
				btn.setEnabled(false);
				btn.setTextColor(0xff999999);
				break;
			case 18:
				btn.setText(2131297088);
				break;

			default:
				// Unknown states are drawn like state 1.
				btn.setText(2131297960);
			}
		}
	}

	public static AppTaskInfo getInfo(AppBean info) {
		// Builds a lookup key from the bean's resId, name, URL, package and version fields, used
		// by TaskHelper.seachTask and TaskHelper.stop. It is a new object on each call, not the
		// running task's own info.
		AppTaskInfo task = new AppTaskInfo();
		task.setResId(info.resId);
		task.setName(info.name);
		task.setUrl(info.downloadUrl);
		task.setPackageName(info.identifier);
		task.setVersionCode(info.versionCode);
		task.setVersionName(info.versionName);
		return task;
	}

	/**
	 * 界面单击事件处理，根据不同的应用状态执行对应的操作
	 * 
	 * @param cxt
	 * @param info
	 * @param btn
	 */
	public static void excuteFunction(final Context cxt, final AppBean info,
			Button btn) {
		try {
			// The state is recomputed rather than read from the cache, so the action matches
			// current tasks and files. The button is redrawn after the action through setBtnText.
			int state = getBtnState(cxt, info);
			switch (state) {
			case 1:
				// reDown blocks a second free-download click while the warning request or dialog
				// is still pending. The success, failure and dialog-dismiss paths reset it, and so
				// does the outer catch.
				if (!reDown) {
					reDown = true;

					// 免费下载需要提示一下警告事件，是否带广告，隐私窃取
					if (info.warn) {
						// Created on the calling thread. Each path that finishes the warning flow
						// sends it an empty message.
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								throw new RuntimeException();
							}
						};
						// The waiting indicator covers the warning request and is cancelled in
						// both onSuccess and onFailed.
						WaitingView.showProgress(cxt);
						FetchDataHelper.request(UrlManager.getWarnInfoUrl(String
								.valueOf(info.resId)),
								new FetchBeanHandler<WarnBean>() {
									@Override
									protected WarnBean parseData(JSONObject jo)
											throws JSONException {
										WarnBean warn = new WarnBean();
										warn.initDataFormJSONObject(jo);
										return warn;
									}

									protected void onSuccess(WarnBean result) {
										// The dialog appears only when the ad or privacy category
										// has a non-zero state. Otherwise, including when the
										// category map is empty, the download starts at once.
										boolean isShowWarn = false;
										if (!result.warnCategorys.isEmpty()) {
											// The content is a vertical LinearLayout inside a
											// ScrollView. It holds a title line from a format
											// string with the app name, then, for each flagged
											// category, a header from formatWarnCateTextView
											// followed by its items indented 40px.
											ScrollView sv = new ScrollView(cxt);
											sv.setLayoutParams(new ViewGroup.LayoutParams(
													LinearLayout.LayoutParams.WRAP_CONTENT,
													LinearLayout.LayoutParams.WRAP_CONTENT));
											LinearLayout ll = new LinearLayout(
													cxt);
											ll.setOrientation(LinearLayout.VERTICAL);
											ll.setLayoutParams(new ViewGroup.LayoutParams(
													LinearLayout.LayoutParams.WRAP_CONTENT,
													LinearLayout.LayoutParams.WRAP_CONTENT));
											ll.setPadding(10, 0, 10, 0);
											sv.addView(ll);
											final int COMM_TEXT_SIZE = 14;
											String format = cxt
													.getResources()
													.getString(
															2131297384);
											String textTitle = String.format(
													format, info.name);
											TextView subt = new TextView(cxt);
											subt.setText(textTitle);
											subt.setTextColor(Color.BLACK);
											subt.setTextSize(COMM_TEXT_SIZE);
											subt.setLayoutParams(new ViewGroup.LayoutParams(
													LinearLayout.LayoutParams.WRAP_CONTENT,
													LinearLayout.LayoutParams.WRAP_CONTENT));
											ll.addView(subt);
											// 添加广告
											WarnBean.WarnCategory adCate = result.warnCategorys
													.get("ad");
											if (adCate != null
													&& adCate.state != 0) {
												isShowWarn = true;
												TextView adIconDetialView = new TextView(
														cxt);
												formatWarnCateTextView(
														adIconDetialView,
														adCate, 10, 10, 0, 5);
												ll.addView(adIconDetialView);

												List<WarnBean.WarnItem> items = adCate.warnItems;
												for (WarnBean.WarnItem item : items) {
													if (item != null) {
														TextView warnItem = new TextView(
																cxt);
														warnItem.setText(item.title);
														warnItem.setTextColor(Color.BLACK);
														warnItem.setTextSize(COMM_TEXT_SIZE);
														LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
																LinearLayout.LayoutParams.WRAP_CONTENT,
																LinearLayout.LayoutParams.WRAP_CONTENT);
														params.setMargins(40, 0,
																0, 0);
														warnItem.setLayoutParams(params);
														ll.addView(warnItem);
													}
												}

											}

											// 隐私窃取
											WarnBean.WarnCategory privacyCate = result.warnCategorys
													.get("privacy");
											if (privacyCate != null
													&& privacyCate.state != 0) {
												isShowWarn = true;
												TextView privacyIconDetailView = new TextView(
														cxt);
												formatWarnCateTextView(
														privacyIconDetailView,
														privacyCate, 10, 10, 0,
														5);
												ll.addView(privacyIconDetailView);
												// Each privacy item adds a second, smaller line with
												// the item's context text, reusing the same indented
												// layout params.
												List<WarnBean.WarnItem> items = privacyCate.warnItems;
												for (WarnBean.WarnItem item : items) {
													if (item != null) {
														TextView warnItem = new TextView(
																cxt);
														warnItem.setTextColor(Color.BLACK);
														warnItem.setTextSize(COMM_TEXT_SIZE);
														warnItem.setText(item.title);
														LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
																LinearLayout.LayoutParams.WRAP_CONTENT,
																LinearLayout.LayoutParams.WRAP_CONTENT);
														params.setMargins(40, 0,
																0, 0);
														warnItem.setLayoutParams(params);
														ll.addView(warnItem);

														TextView warnContent = new TextView(
																cxt);
														warnContent
																.setText(item.context);
														warnContent
																.setTextColor(Color.BLACK);
														warnContent
																.setTextSize(13);
														warnContent
																.setLayoutParams(params);
														ll.addView(warnContent);

													}
												}
											}

											if ((adCate == null || adCate.state == 0)
													&& (privacyCate == null || privacyCate.state == 0)) {
												isShowWarn = false;

											}

											if (isShowWarn) {
												SystemAlertDialog dialog = new SystemAlertDialog.Builder(
														cxt)
														.setTitle(
																2131297383)
														.setView(sv)
														.setPositiveButton(
																2131297385,
																new DialogInterface.OnClickListener() {
																	// Confirming downloads the bean as it is. Any way of
																	// dismissing the dialog sends the handler message
																	// and clears reDown.
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		AppStateBusiness
																				.downloadEx(
																						cxt,
																						info,
																						true);
																	}

																})
														.setNegativeButton(
																2131297198,
																null).create();
												dialog.show();
												dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(
															DialogInterface dialog) {
														handler.sendEmptyMessage(0);
														reDown = false;
													}
												});
											}
										}

										if (!isShowWarn) {
											AppStateBusiness.downloadEx(cxt,
													info, true);
											handler.sendEmptyMessage(0);
											reDown = false;
										}
										WaitingView.cancelProgress();
										super.onSuccess(result);
									}

									@Override
									protected void onFailed(int status,
											Throwable error) {
										// A failed warning request does not block the download; it
										// proceeds as though no warning existed.
										AppStateBusiness.downloadEx(cxt, info,
												true);
										WaitingView.cancelProgress();
										handler.sendEmptyMessage(0);
										reDown = false;
										super.onFailed(status, error);
									};
								});
						// 添加此方法，等待handler处理完成激活点击事件
						if (TelephoneUtil.getApiLevel() > 8) {
							{
								try {
									Looper.getMainLooper();
									// Looper.loop() runs a nested message loop on the main thread,
									// so the warning request callbacks and the dialog are still
									// handled while excuteFunction sits here. The handler ends the
									// loop by throwing, and execution goes on to the button refresh.
									Looper.loop();
								} catch (final Exception e) {
								}
							}

						}
					} else {
						// An app without the warn flag downloads straight away and releases the
						// guard.
						AppStateBusiness.downloadEx(cxt, info, true);
						reDown = false;
					}

				} else {
					// A click during a pending warning flow returns here, before the button is
					// redrawn.
					return;
				}

				break;
			case 9:
				// State 9 is a paused task, resumed by adding it back to TaskHelper.
				TaskHelper.add(TaskHelper.getAppTask(info));
				break;
			case 0:
				// State 0 is a running download, and a click pauses it through stop with a freshly
				// built AppTaskInfo.
				TaskHelper.stop(getInfo(info));
				break;
			case 5:
				ApplicationUtil.runApplication(cxt, info.identifier);
				break;
			case 3:
				// 如果有任务还是通过下载任务里的文件名去取
				if (info.identifier.equals(cxt.getPackageName())) {
					// The file recorded in the task is preferred. Without a task, the done-APK
					// path is rebuilt from the bean and installed only if it exists.
					AppTask task = TaskHelper.getAppTask(info);
					if (task != null) {
						installClick(cxt, task.getInfo().getFileName());
					} else {
						File file = TaskHelper.getDoneApkFile(info.identifier,
								info.name, info.versionName, info.versionCode,
								info.resId);
						if (FileUtils.exist(file)) {
							installClick(cxt, file);
						}
					}
				} else {
					AppTask task = TaskHelper.getAppTask(info);
					if (task != null) {
						installClick(cxt, task.getInfo().getFileName());
					} else {
						File file = TaskHelper.getDoneApkFile(info.identifier,
								info.name, info.versionName, info.versionCode,
								info.resId);
						if (FileUtils.exist(file)) {
							installClick(cxt, file);
						}
					}

				}
				break;
			case 14:
			case 4:
                // Before updating, both auto-download records for this app are removed. The next
                // getBtnState then sees the new normal task instead of the auto record.
                autoToNormalTask(info);

				updateClick(cxt, info);
				break;

			case 2:
				SoftBusiness mSoftBusiness = new SoftBusiness(cxt);
				UrlParse downloadUrlParse = new UrlParse();
				downloadUrlParse.iniUrl(info.downloadUrl);
				mSoftBusiness.payDownload(downloadUrlParse, null);
				break;

			case 10:
				// 没有下载任务时生成任务对象
				AppTaskInfo appTask = TaskHelper.generateAppTask(info);
				// Retries through an AppTaskInfo generated from the bean rather than a task looked
				// up by search.
				TaskHelper.retry(appTask);
				break;
			case 15:
				apkErrorOperate(cxt, info);
				break;
			// State 18 has no click action here; only the redraw below runs.
			case 18:
				break;
			case 16:
				// The dialog's buttons decide whether the task is added again.
				noSpaceErrorOperate(cxt, info);
				break;
			default:

				// Any other state starts a download with the tip turned off.
				downloadEx(cxt, info, false);
			}
			if (btn != null) {
				setBtnText(cxt, info, btn);
			}
		} catch (Exception e) {
			// A failure is printed and also releases the reDown guard, so later free-download
			// clicks are not blocked.
			e.printStackTrace();
			reDown = false;
		}

	}

    private static void autoToNormalTask(AppBean info) {
        // Removes the in-memory auto-download record, matched by package and version, and the
        // stored record, matched through an AppTaskInfo generated from the bean.
        LogUtil.i(AppStateBusiness.class.getSimpleName(), info.identifier + "==>自动任务转换成普通任务...");
        AutoDownloadManager.getInstance().deleteAutoDownloadTaskInfoInMem(
                info.identifier, info.versionCode);
        AutoDownloadManager.getInstance().deleteAutoDownloadTaskInfo(
                TaskHelper.generateAppTask(info));
    }

	/**
	 * 空间不足操作
	 * 
	 * @param ctx
	 * @param info
	 */
	public static void noSpaceErrorOperate(final Context ctx, AppBean info) {
		AppTaskInfo tInfo = getInfo(info);
		// The live task is needed to compute the shortfall. Without one, no dialog is shown.
		Task<?, ?> task = TaskHelper.seachTask(tInfo);
		if (task == null) {
			return;
		}
		// The amount shown is the bytes still to download. For example, a size of 52428800 with
		// 20971520 already downloaded reports 31457280, passed to formatFileSize.
		long min = task.getInfo().getSize() - task.getInfo().getCurrSize();
		final String need = Formatter.formatFileSize(ctx, min);
		final Task<?, ?> task2 = task;
		new SystemAlertDialog.Builder(ctx)
				.setTitle(2131297943)
				.setMessage(
						String.format(ctx.getResources().getString(
								2131297558), need))
				.setPositiveButton(2131297559,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dlg, int i) {
								try {
									dlg.dismiss();
									// The positive button opens the platform's manage-applications
									// screen in a new task so the user can free space. A failure
									// to start it is only printed.
									Intent intent = new Intent();// 跳转到系统设置界面
									intent.setAction(Intent.ACTION_MAIN);
									intent.setClassName(
											"com.android.settings",
											"com.android.settings.ManageApplications");// 系统设置，管理应用
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									ctx.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									// After dismissing, each button writes the mShowing field
									// declared in the dialog's superclass by reflection: false
									// here, true for the other two buttons. Reflection failures
									// are only printed.
									Field field = dlg.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dlg, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
				.setNeutralButton(2131297560,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Retry records an analytics event and adds the same task object
								// back to TaskHelper.
								NdWrapAnalytics.onEvent(ctx, 150129);
								TaskHelper.add(task2);
								dialog.dismiss();
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
				.setNegativeButton(2131297949,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									dialog.dismiss();
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).create().show();

	}

	/**
	 * APK包不完整操作
	 * 
	 * @param ctx
	 * @param info
	 */
	public static void apkErrorOperate(final Context ctx, AppBean info) {
		AppTaskInfo tInfo = getInfo(info);
		// Offers three choices for a damaged finished APK: install the task's file anyway, delete
		// the task and add it again, or cancel. Without a matching task, nothing is shown.
		final Task<?, ?> task = TaskHelper.seachTask(tInfo);
		if (task == null) {
			return;
		}
		SystemAlertDialog.Builder builder = new SystemAlertDialog.Builder(ctx);
		builder.setTitle(2131297943)
				.setMessage(2131297555)
				.setPositiveButton(2131297556,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								File tmpFile = task.getInfo().getFileName();
								PackageUtil
										.installApplication(ctx, tmpFile, null);
							}
						})
				.setNeutralButton(2131297557,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								TaskHelper.delete(task.getInfo());
								TaskHelper.add(task);
							}
						})
				.setNegativeButton(2131297949, null);
		builder.create().show();
	}

	public static ProgressButton getProgressButtonInstance(Button btn) {
		// Returns null for a plain Button. setText uses that to choose between ProgressButton
		// features and plain text.
		if (btn instanceof ProgressButton) {
			return (ProgressButton) btn;
		}
		return null;
	}

	/**
	 * 根据警告类别的状态格式化TextView的图标、颜色、文字和边距，状态为0或类别为空时隐藏
	 * 
	 * @param textView
	 *            图标相应的TextView
	 * @param cate
	 */
	public static void formatWarnCateTextView(TextView textView,
			WarnBean.WarnCategory cate, int marginleft, int marginTop, int marginRight,
			int marginBottom) {
		// States 1 to 4 each pick their own left icon. Any other non-zero state gets no icon but
		// still gets the color, title, text size and margins. A null category or state 0 hides the
		// view.
		if (cate != null && cate.state != 0) {
			if (cate.state == 1) {
				textView.setCompoundDrawablesWithIntrinsicBounds(
						2130838524, 0, 0, 0);
			} else if (cate.state == 2) {
				textView.setCompoundDrawablesWithIntrinsicBounds(
						2130838526, 0, 0, 0);
			} else if (cate.state == 3) {
				textView.setCompoundDrawablesWithIntrinsicBounds(
						2130838525, 0, 0, 0);
			} else if (cate.state == 4) {
				textView.setCompoundDrawablesWithIntrinsicBounds(
						2130838523, 0, 0, 0);
			}
			textView.setCompoundDrawablePadding(4);
			textView.setTextColor(getStateColor(cate.state));
			textView.setText(cate.title);
			textView.setTextSize(14);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(marginleft, marginTop, marginRight, marginBottom);
			textView.setLayoutParams(params);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	private static int getStateColor(int state) {
		// For example, state 2 gives yellow, 3 red and 4 gray. States 0 and 1, and any unknown
		// value, fall back to green.
		switch (state) {
		case 2:
			return COLOR_YELLOW;
		case 0:
		case 1:
			return COLOR_GREEN;
		case 3:
			return COLOR_RED;
		case 4:
			return COLOR_GRAY;
		default:
			break;
		}

		return COLOR_GREEN;

	}
}
