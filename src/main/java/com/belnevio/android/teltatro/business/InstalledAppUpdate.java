/*
 * Asks a remote service which installed apps have newer versions, keeps the answer in memory,
 * applies the user's ignored versions and posts a notification about pending upgrades. updateSync
 * builds one record per installed app in makeUrlParam, posts it synchronously in requestData,
 * which refills canUpgradeMap and sets mStatus, and then runs postExecute through an AsyncTask.
 * postExecute first marks ignored entries via deleteNoUpdate, so getSize and the notification
 * count only apps still offered. The static maps, appSize and mStatus are shared by every caller
 * and are written from the worker thread that update starts.
 */
package com.belnevio.android.teltatro.business;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.autodownload.AutoDownloadManager;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.bean.TNoupdate;
import com.belnevio.android.teltatro.data.PandaSpaceSetting;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.manage.SoftUpgradedActivity;
import com.belnevio.android.teltatro.provider.InstalledMd5Provider;
import com.belnevio.android.teltatro.provider.SoftNoupdateProvider;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.util.ui.BitmapUtil;
import com.belnevio.android.pandaspace.util.jni.RootUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已安装应用的更新，包括增量更新、忽略版本
 */
public class InstalledAppUpdate {

	private static String tag = InstalledAppUpdate.class.getSimpleName();
	/**
	 * Passed to JSONUtil.getCommonUrlParam in both request URLs built here.
	 */
	private static int act = 2208;

	/** 已安装应用更新和忽略应用信息返回结构 */
	static Map<String, InstalledAppBean> canUpgradeMap = Collections
			.synchronizedMap(new LinkedHashMap<String, InstalledAppBean>());
	/**
	 * Package name to ignore record, reloaded from SoftNoupdateProvider by getIgnoreData before
	 * each full request and pruned by resetIgnoreData.
	 */
	static Map<String, TNoupdate> ignoreMap = Collections.synchronizedMap(new LinkedHashMap<String, TNoupdate>());

	// 本地缓存数据文件名
	static String file_name = "update_info";

	/**
	 * When set, postExecute broadcasts the upgradeable count and then clears appSize so later
	 * counts come from the map.
	 */
	private static boolean mSendUpdateInfo = true;

	/** 服务器端返回的数量 */
	private static int appSize = 0;

	/** 服务器端返回的需要截断 */
	private static String appEllipsis = "";

	/** 请求升级更新状态 */
	public static int STATE_REQUEST_NULL = 0;
	/**
	 * mStatus moves to ING at the start of requestData and ends at END or FAIL; postExecute
	 * reports success only for END.
	 */
	public static int STATE_REQUEST_ING = 1;
	public static int STATE_REQUEST_END = 2;
	public static int STATE_REQUEST_FAIL = 3;

	/**
	 * Written on the update thread and read by getCurState and postExecute.
	 */
	private static int mStatus = STATE_REQUEST_NULL; // 当前请求可更新状态

	public static void setOnRequestEndListener(OnRequesEndListener l) {
		mRequestEndListener = l;
	}

	public static int getCurState() {
		return mStatus;
	}

	/**
	 * Only one listener is held; setOnRequestEndListener replaces it, and it is called once per
	 * finished updateSync.
	 */
	private static OnRequesEndListener mRequestEndListener;

	public interface OnRequesEndListener {
		void onRequestEnd();
	}

	public interface OnQueryHasSmartUpdateListener {
		void onFinish(String incSize);
	}

	public static Map<String, InstalledAppBean> getMap() {
		return canUpgradeMap;
	}

	/**
	 * Prefers the server's "cnt" value; when that is 0 it counts map entries not marked ignore,
	 * e.g. 5 entries with 2 ignored give 3.
	 */
	public static int getSize() {
		int count = 0;
		if (appSize != 0) {
			count = appSize;
		} else {
			synchronized (canUpgradeMap) {
				for (Entry<String, InstalledAppBean> entry : canUpgradeMap.entrySet()) {
					if (!entry.getValue().ignore) {
						++count;
					}
				}
			}
		}
		return count;
	}

	/**
	 * 可以更新应用的数量
	 * 
	 * @param mContext
	 * @return
	 */
	public static int getUpdateSize(Context mContext) {
		// Gives the same figure as getSize, but reaches it by subtracting the ignored count from
		// the map size.
		if (appSize != 0) {
			return appSize;
		} else {
			int num = 0;
			synchronized (canUpgradeMap) {
				for (Entry<String, InstalledAppBean> entry : canUpgradeMap.entrySet()) {
					if (entry.getValue().ignore) {
						++num;
					}
				}
			}
			if (num > 0 && canUpgradeMap.size() > 0) {
				// Subtracts the number of ignored entries from the map size. For example, 5
				// entries with 2 ignored give 3.
				return canUpgradeMap.size() - num;
			} else {
				return canUpgradeMap.size();
			}
		}
	}

	/**
	 * Removes the cached result file from the app's private files directory; run before each full
	 * request and again when upgrades are found.
	 */
	static void deleteFile(Context ctx) {
		final File f = ctx.getFileStreamPath(file_name);
		if (f.exists()) {
			LogUtil.d(tag, "delete data file:" + file_name);
			f.delete();
		}
	}

	/** 是否可以智能升级，如果有incSize字段，则可以智能升级 */
	public static boolean canSmartUpgrade(String packageName) {
		// Smart (incremental) upgrade needs an incSize that is neither empty nor "0".
		if (canUpgradeMap.containsKey(packageName)) {
			String incSize = canUpgradeMap.get(packageName).incSize;
			if (!TextUtils.isEmpty(incSize) && !incSize.equals("0")) {
				return true;
			}
		}
		return false;
	}

	/** 从可更新列表中移除已更新的应用 */
	public static void deleteApk(Context ctx, String pkgName) {
		// Removes through the map rather than the iterator, so the loop stops at once instead of
		// advancing after the change; an event then tells listeners the list changed.
		Iterator<Entry<String, InstalledAppBean>> iterator = canUpgradeMap
				.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<String, InstalledAppBean> entry = iterator.next();
			String pkg = entry.getKey();
			if (pkgName.equals(pkg)) {
				canUpgradeMap.remove(pkg);
				SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_UPGRADE);
				break;
			}
		}
	}

	/** 在内存中忽略某应用 */
	public static void ignoreApp(Context ctx, String pkg) {
		// Only sets the in-memory flag and fires an event; nothing is written to
		// SoftNoupdateProvider here.
		if (canUpgradeMap.containsKey(pkg)) {
			canUpgradeMap.get(pkg).ignore = true;
			SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_UPGRADE);
		}
	}

	/**
	 * Applies stored ignore records to the current map, so it must run after requestData has
	 * filled canUpgradeMap.
	 */
	private static void deleteNoUpdate(Context context) {
		SoftNoupdateProvider provider = SoftNoupdateProvider.getInstancee(context);
		List<TNoupdate> tList = provider.findAllRecord();
		if (tList != null && tList.size() > 0) {
			for (TNoupdate t : tList) {
				String packageName = t.getPackageName();
				String versionName = t.getVersionName();
				int versionCode = t.getIgnoreVersionCode();
				if (packageName == null || packageName.equals("")) {
					continue;
				}
				if (!canUpgradeMap.containsKey(packageName)) {
					continue;
				}
				InstalledAppBean noUpdateApp = canUpgradeMap.get(packageName);
				// A forever record hides the app whatever version the server offers.
				if (t.getIsForever() == 1) {
					noUpdateApp.ignore = true;
				} else {
					String version = noUpdateApp.versionName;
					int code = noUpdateApp.versionCode;
					// The offered version matches the ignored one by both name and code, e.g.
					// ignored "2.0"/12 against offered "2.0"/12, so it stays hidden.
					if (version != null && version.equals(versionName) && versionCode == code) {
						noUpdateApp.ignore = true;
					} else if (version != null && versionCode < code) {
						ignoreMap.remove(packageName);
						provider.delete(packageName);
						noUpdateApp.ignore = false;
					}
				}
			}
		}
	}

	/**
	 * Runs the whole check on a new thread, so callers return at once and learn the outcome
	 * through the listener or the upgrade event.
	 */
	public static void update(final Context ctx,
			final boolean isFromOutSideNotification) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateSync(ctx, isFromOutSideNotification);
			}
		}, "udpate info").start();
	}

	public static void updateSync(Context ctx) {
		boolean isFromOutSideNotification = false;
		updateSync(ctx, isFromOutSideNotification);
	}

	/**
	 * Without installed apps the request is skipped, but postExecute and the listener still run so
	 * the UI leaves its waiting state.
	 */
	private static void updateSync(Context ctx, boolean isFromOutSideNotification) {

		String urlParam = makeUrlParam(ctx, isFromOutSideNotification);
		if (urlParam == null) {
			mStatus = STATE_REQUEST_END;
			postExecute(ctx, isFromOutSideNotification);
			if (mRequestEndListener != null) {
				mRequestEndListener.onRequestEnd();
			}
			return;
		}

		LogUtil.d(tag, "update data:" + urlParam);

		final String iv = "7";
		String isChange;
		// Stores the hash of the request body so the server is told "ischanged=false" when the
		// installed set matches the previous request exactly.
		int hashCode = urlParam.hashCode();
		int tempCode = PreferenceUtil.getInteger(ctx, "KEY_SOFT_UPDATE_HASHCODE", -1);
		if (tempCode == hashCode) {
			isChange = "false";
		} else {
			PreferenceUtil.putInteger(ctx, "KEY_SOFT_UPDATE_HASHCODE", hashCode);
			isChange = "true";
		}
		String url = SystemConst.APP_UPDATE_URL
				+ "/service.ashx?" + JSONUtil.getCommonUrlParam(act)
				+ "&iv=" + iv + "&ischanged=" + isChange
				+ "&increment=2"
				+ "&proj=1800"
				+ "&checksum=" + UrlManager.getRequestCheckSum()
				+ "&root=" + (RootUtil.isPhoneRoot() ? "1" : "0");

        // Drops any cached result before fetching a new one.
        deleteFile(ctx);

		// Blocks this thread until the post completes; its return value is not used, only the
		// state it leaves behind.
		requestData(ctx, urlParam, url, isFromOutSideNotification);

		// The empty background step exists only so onPostExecute hands postExecute and the
		// listener to the AsyncTask's result thread.
		AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {

			// 后台操作
			@Override
			protected String doInBackground(String... params) {
				return null;
			}

			// 后台操作完成 更新界面显示
			@Override
			protected void onPostExecute(String result) {
				postExecute(ctx, isFromOutSideNotification);
				if (mRequestEndListener != null) {
					mRequestEndListener.onRequestEnd();
					// The recommended list reaches AutoDownloadManager only when a request-end
					// listener is registered.
					List<InstalledAppBean> list = getRecomendAppList(ctx);
					AutoDownloadManager.getInstance().updateInstallTaskList(list);
				}
			}
		};
		asyncTask.execute();
	}

	/** 检查某应用是否有增量包的升级 */
	public static void queryHasSmartUpdate(final Context ctx,
			final String packageName, final OnQueryHasSmartUpdateListener listener) {

		AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {

			// 后台操作
			@Override
			protected String doInBackground(String... params) {
				// Any failure, including a missing Result array, leaves the listener with "0".
				String incSize = "0";
				try {
					String urlParam = makeUrlParam(ctx, packageName);
					if (urlParam == null) {
						return incSize;
					}

					final String iv = "7";
					String increment = "2";
					String url = SystemConst.APP_UPDATE_URL + "/service.ashx?"
							+ JSONUtil.getCommonUrlParam(act) + "&iv=" + iv
							+ "&ischanged=true&increment=" + increment
							+ "&proj=1800"
							+ "&checksum=" + UrlManager.getRequestCheckSum()
							+ "&root=" + (RootUtil.isPhoneRoot() ? "1" : "0");
					// Sends one record built by the single-package makeUrlParam, always with
					// ischanged=true.
					String params2 = "installedSofts=" + urlParam;

					JSONObject json = JSONUtil.loadJSONByPost(url, params2);
					if (json != null) {
						JSONArray list = json.getJSONArray("Result");
						if (list != null && list.length() != 0) {
							incSize = list.getJSONObject(0).optString("incSize");
							if (incSize == null) {
								incSize = "0";
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					incSize = "0";
				}
				return incSize;
			}

			// 后台操作完成 更新界面显示
			@Override
			protected void onPostExecute(String result) {
				if (listener != null) {
					listener.onFinish(result);
				}
			}
		};
		asyncTask.execute();
	}

	/** 构造查询某一个应用是否有增量包 */
	private static String makeUrlParam(Context context, String packageName) {
		// Defaults used when the package lookup fails, so a record is still produced.
		int versionCode = 1;
		String versionName = "";
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				versionCode = info.versionCode;
				versionName = info.versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuffer buf = new StringBuffer();
		// 包名
		buf.append(packageName + ",");
		// 版本号
		buf.append(versionCode + ",");
		// 版本名称
		buf.append(versionName + ",");
		// md5
		buf.append(InstalledMd5Provider.getMd5(context, packageName, true) + ",");
		// This single-package form always ends with flag 0, while the full list uses 1 or 2.
		buf.append("0;");

		// Drops the trailing ';' so the body holds one bare record.
		return buf.substring(0, buf.length() - 1);
	}

	/** 获取忽略的数据 */
	private static void getIgnoreData(Context ctx) {
		// Clearing first makes ignoreMap mirror the provider exactly, without stale entries from
		// an earlier run.
		ignoreMap.clear();
		SoftNoupdateProvider provider = SoftNoupdateProvider.getInstancee(ctx);
		List<TNoupdate> recordAppList = provider.findAllRecord();
		if (recordAppList != null)
			for (TNoupdate tNoupdate : recordAppList) {
				ignoreMap.put(tNoupdate.getPackageName(), tNoupdate);
			}
	}

	/** 重置忽略数据，删除已不在可更新列表中的忽略记录 */
	private static void resetIgnoreData(Context ctx) {
		if (ignoreMap == null) {
			getIgnoreData(ctx);
		} else {
			SoftNoupdateProvider provider = SoftNoupdateProvider.getInstancee(ctx);
			Iterator<Entry<String, TNoupdate>> iterator = ignoreMap.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Entry<String, TNoupdate> entry = iterator.next();
				String pkg = entry.getKey();
				// An empty upgrade list keeps every record, so a failed or empty answer does not
				// wipe the user's ignores.
				if (canUpgradeMap.isEmpty()) {
					continue;
				}
				// Ignore records for packages the server no longer offers are removed from storage
				// and from the map.
				if (!canUpgradeMap.containsKey(pkg)) {
					provider.delete(pkg);
					iterator.remove();
				}
			}
		}
	}

	private static String requestData(Context ctx, String urlParam,
			String url, boolean isFromOutSideNotification) {
		mStatus = STATE_REQUEST_ING;

		JSONObject json = JSONUtil.loadJSONByPost(url, "installedSofts=" + urlParam);
		List<InstalledAppBean> list = new LinkedList<InstalledAppBean>();
		if (json != null) {
			try {
				appSize = json.optInt("cnt");
				appEllipsis = json.optString("resultEllipsis");						
				// Entries are parsed into a local list first, so a parse exception leaves the
				// previous canUpgradeMap untouched.
				JSONArray array = json.optJSONArray("Result");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						InstalledAppBean app = new InstalledAppBean();
						app.initDataFromJson(object);
						list.add(app);
					}
				} else {
					// With no Result array the map is left as it was; only the status differs
					// between the in-app and notification paths.
					if (!isFromOutSideNotification)
						mStatus = STATE_REQUEST_FAIL; // 应用内部是需要显示失败提示的
					else 
						mStatus = STATE_REQUEST_END; // 如果是没有升级应用，也需要刷新UI
					return null;
				}

				// The LinkedHashMap keeps the server's order, which decides which three icons the
				// notification shows.
				canUpgradeMap.clear();
				Iterator<InstalledAppBean> it = list.iterator();
				while (it.hasNext()) {
					InstalledAppBean bean = it.next();
					canUpgradeMap.put(bean.packageName, bean);
				}
				resetIgnoreData(ctx);
				mStatus = STATE_REQUEST_END;
				return null;
			} catch (Exception e) {
				mStatus = STATE_REQUEST_FAIL;
				LogUtil.w(tag, "json解析失败：" + e.getMessage());
				return null;
			}
		} else {
			mStatus = STATE_REQUEST_FAIL;
			return null;
		}
	}

	private static void postExecute(Context ctx,
			boolean isFromOutSideNotification) {

		// Must run before getSize so ignored apps are not counted.
		deleteNoUpdate(ctx); // 先标记已忽略的应用
		int num = getSize();
		// Cache clearing, the notification and the broadcast happen only when at least one upgrade
		// remains.
		if (num > 0) {
			deleteFile(ctx); // 删除更新缓存文件
			AppStateBusiness.clearCache(); // 删除更新检查中缓存文件

			// 通知
			notifyUpdateTip(ctx, isFromOutSideNotification);

			if (mSendUpdateInfo) {
				Intent intent = new Intent("com.belnevio.android.teltatro.send.updatable.apps");
				intent.putExtra("com.belnevio.android.teltatro.updatable.num", num);
				ctx.sendBroadcast(intent);
				// Resetting appSize makes later getSize calls count non-ignored map entries
				// instead of reusing the server's total.
				appSize = 0;
			}
		}

		Intent intent = new Intent();
		// Listeners read "success" to tell a finished request from a failed one.
		intent.putExtra("success", mStatus == STATE_REQUEST_END);
		SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_UPGRADE, intent);
	}

	private static void notifyUpdateTip(Context ctx,
			boolean isFromOutSideNotification) {
		// Notifies only when the auto-update preference is on and ShowUpdateTips is false; the
		// flag is cleared afterwards either way, so it suppresses a single tip.
		if (PreferenceUtil.getBoolean(ctx, "AUTO_SOFT_UPDATE_KEY", PreferenceUtil.DEFAULT_AUTO_SOFT_UPDATE)) {
			if (!PandaSpaceSetting.ShowUpdateTips) { // 在这里判断
				notifyUpdate(ctx, getSize(), isFromOutSideNotification);
			}
		}
		PandaSpaceSetting.ShowUpdateTips = false;
	}

	/**
	 * 显示可升级应用的通知
	 */
	@SuppressWarnings("deprecation")
	public static void notifyUpdate(Context ctx, int size, boolean isFromOutSideNotification) {

		// Any earlier upgrade notification is cancelled before a new one is built, so at most one
		// is shown under this id.
		NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		// 取消安装下载通知
		mNM.cancel(R.string.app_update_notify1);

		// Non-empty only when at least three auto-downloaded upgrade files are ready, which
		// switches the notification to the auto-update text.
		List<InstalledAppBean> appList = getAutoNotifyList(ctx);

		// ============= update notify tip ================
		if (size > 0) {
			if (isFromOutSideNotification) { // 从外部通知栏进入

				RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.notification_view);

				int mSize = 0;
				if (appList != null)
					mSize = appList.size();

				String titleTip = null;
				if (mSize > 0) {
					// 隐藏左下角控制条
					titleTip = ctx.getString(R.string.notification_two_auto_update);
					contentView.setViewVisibility(R.id.notification_view_linear2, View.GONE);
					contentView.setViewVisibility(R.id.view_notrication_view, View.GONE); // 防止界面重叠
				} else {

					// Otherwise the title shows the upgrade count plus the traffic saved by
					// incremental packages when that is positive.
					long saveSize = getSavedSize(ctx);
					titleTip = ctx.getString(R.string.app_update_notification_title, size);
					if (saveSize > 0)
						titleTip += ctx.getString(
								R.string.app_update_save_size,
								StringUtil.formatSizeForInt(saveSize));
					// 隐藏自动更新成功列表
					if (appList != null) {
						appList.clear();
					}
					// Icons then come from the first three non-ignored upgradeable apps instead.
					appList = getContentIconList();
				}

				// Below Honeycomb the update-all bar is hidden rather than given a click action.
				if (SystemVal.sdk >= Build.VERSION_CODES.HONEYCOMB) {
					// 点击全部更新
					contentView.setOnClickPendingIntent(
							R.id.notification_view_linear2,
							getPendingIntent(ctx, R.id.notification_view_linear2, isFromOutSideNotification, true));
				} else {
					contentView.setViewVisibility(R.id.notification_view_linear2, View.GONE);
					contentView.setViewVisibility(R.id.view_notrication_view, View.GONE); // 防止界面重叠
				}

				contentView.setTextViewText(R.id.notification_view_tv3, Html.fromHtml(titleTip));

				// 设置图标
				setUpdateAppIcon(ctx, contentView, appList);

				Notification notification = new Notification(
						R.drawable.icon_notify_upgrade,
						ctx.getString(R.string.app_update_notify1),
						System.currentTimeMillis());
				notification.tickerText = ctx.getString(R.string.app_update_notify1);
				notification.flags = Notification.FLAG_AUTO_CANCEL
						| Notification.FLAG_SHOW_LIGHTS;
				notification.ledOffMS = 0;
				notification.ledOnMS = 0;
				notification.number = size;
				notification.contentView = contentView;
				// Request code 0 keeps this intent apart from the update-all one, so
				// FLAG_UPDATE_CURRENT does not overwrite the other's extras.
				notification.contentIntent = getPendingIntent(ctx, 0, isFromOutSideNotification, false);
				try {
					mNM.notify(R.string.app_update_notify1, notification);
				} catch (Exception e) {
					e.printStackTrace();
				}

				NotificationCheckBusiness.check(ctx);
			} else {
				// 应用内部取消通知
				mNM.cancel(R.string.app_update_notify1);
			}
		}
	}

	/**
	 * Both intents open SoftUpgradedActivity; intentId is used as the request code so each
	 * distinct id keeps its own extras.
	 */
	private static PendingIntent getPendingIntent(Context ctx, int intentId, boolean isFromOutSideNotification, boolean isAllUpdate) {
		Intent intent = new Intent(ctx, SoftUpgradedActivity.class);
		intent.putExtra("isFromOutSideNotification", isFromOutSideNotification);
		intent.putExtra("isFromNotification", true);
		intent.putExtra("isAllUpdate", isAllUpdate);
		intent.putExtra("checkItem", 4);

		return PendingIntent.getActivity(ctx, intentId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Collects at most three non-ignored entries in map order for the notification icons.
	 */
	private static List<InstalledAppBean> getContentIconList() {
		int i = 0;
		List<InstalledAppBean> list = new ArrayList<InstalledAppBean>();
		Iterator<Entry<String, InstalledAppBean>> iterator = canUpgradeMap
				.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<String, InstalledAppBean> entryApp = iterator.next();
			InstalledAppBean ab = entryApp.getValue();

			if (ab != null && !ab.ignore) {
				list.add(ab);
				i++;
			}
			if (i >= 3) {
				break;
			}
		}
		return list;
	}

	/**
	 * Loads the ignore records first, then builds one record per installed app as
	 * "package,versionCode,versionName,md5,flag" joined by ';'.
	 */
	static String makeUrlParam(Context ctx, boolean isFromNotify) {
		getIgnoreData(ctx); // 把需要忽略的升级应用表查询出来
		List<InstalledAppBean> mslist = SoftUtil.getAllInstalledAppList(ctx); // 查询用户安装的应用

		StringBuffer buf = new StringBuffer();
		// No installed apps yields null, which updateSync handles by ending without a request.
		if (mslist.size() == 0) {
			return null;
		} else {			
			for (int i = 0; i < mslist.size(); i++) {
				InstalledAppBean bean = mslist.get(i);
				buf.append(bean.packageName + ",");
				buf.append(bean.versionCode + ",");
				buf.append(bean.versionName + ",");
				// On the notification path the md5 is skipped and the literal text "null" is sent
				// in its place.
				if (!isFromNotify) {
					buf.append(InstalledMd5Provider.getMd5(ctx, bean.packageName, false) + ",");
				} else {
					buf.append(null + ",");
				}
				// System apps are flagged 1 and the rest 2.
				if (bean.isSys) {
					buf.append("1;");
				} else {
					buf.append("2;");
				}
			}
		}

		// Strips the final ';', e.g. two apps give "a,1,1.0,m1,2;b,3,2.1,m2,1".
		return buf.substring(0, buf.length() - 1);
	}

	/**
	 * Picks entries with type 1 or bigVerUp 1 in map order; the list is handed to
	 * AutoDownloadManager after each update.
	 */
	public static List<InstalledAppBean> getRecomendAppList(Context mContext) {
		List<InstalledAppBean> list = new ArrayList<InstalledAppBean>();
		for (String packageName : canUpgradeMap.keySet()) {
			if (canUpgradeMap.get(packageName).type == 1
					|| canUpgradeMap.get(packageName).bigVerUp == 1) {
				list.add(canUpgradeMap.get(packageName));
			}
		}
		return list;
	}

	/**
	 * 图标队列，逐个设置
	 * 
	 * @param ctx
	 * @param rView
	 * @param list
	 */
	public static void setUpdateAppIcon(Context ctx, RemoteViews rView,
			List<InstalledAppBean> list) {

		// Fills up to three icon slots by position; an entry with a blank package or an
		// uninstalled one leaves its slot as it was.
		if (list != null) {

			int size = list.size();

			for (int i = 0; i < size && i < 3; i++) {
				InstalledAppBean bean = list.get(i);
				boolean empty = TextUtils.isEmpty(bean.packageName);
				try {
					if (empty) {
						continue;
					}
					Drawable drawable = ctx.getPackageManager().getApplicationIcon(bean.packageName);
					Bitmap icon = BitmapUtil.drawableToBitmap(drawable);
					if (i == 0) {
						rView.setImageViewBitmap(R.id.notification_view_iv1, icon);
						rView.setViewVisibility(R.id.notification_view_iv1, View.VISIBLE);
					} else if (i == 1) {
						rView.setImageViewBitmap(R.id.notification_view_iv2, icon);
						rView.setViewVisibility(R.id.notification_view_iv2, View.VISIBLE);
					} else if (i == 2) {
						rView.setImageViewBitmap(R.id.notification_view_iv3, icon);
						rView.setViewVisibility(R.id.notification_view_iv3, View.VISIBLE);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			// Three or more entries also show the "more" label, e.g. a list of five gives three
			// icons plus "more".
			if (size >= 3) {
				rView.setTextViewText(R.id.notification_view_iv4, ctx.getString(R.string.app_update_more));
				rView.setViewVisibility(R.id.notification_view_iv4, View.VISIBLE);
			}
		}
	}

	/**
	 * Returns up to three non-ignored upgradeable apps whose auto-downloaded file exists, or an
	 * empty list when fewer than three qualify.
	 */
	private static List<InstalledAppBean> getAutoNotifyList(Context ctx) {
		boolean isContainPandaspace = canUpgradeMap.containsKey(ctx.getPackageName());

		List<AppTaskInfo> list = AutoDownloadManager.getInstance().searchAutoDownloadTaskInfo();
		int size = list.size();
		List<InstalledAppBean> listApp = new ArrayList<InstalledAppBean>();
		// Fewer than three auto-download tasks can never fill three slots, so the scan is skipped.
		if (size >= 3) {
			int downloadedCount = 0;
			AppTaskInfo pandaSpaceTaskInfo = null;
			for (AppTaskInfo appTaskInfo : list) {
				// This app's own task is skipped unless it is itself in the upgrade map.
				if (ctx.getPackageName().equals(appTaskInfo.getPackageName())
						&& !isContainPandaspace) {
					pandaSpaceTaskInfo = appTaskInfo;
					continue;
				}
				File file = appTaskInfo.getFileName();
				if (file.exists()) {
					InstalledAppBean ab = canUpgradeMap.get(appTaskInfo.getPackageName());
					if (ab != null && !ab.ignore) {
						downloadedCount++;
						listApp.add(ab);
					}
				}
				if (downloadedCount >= 3) {
					break;
				}

			}

			if (downloadedCount >= 3) {
				if (!isContainPandaspace && pandaSpaceTaskInfo != null) {
					list.remove(pandaSpaceTaskInfo);
				}
				return listApp;
			}
			// Partial results are discarded so the caller falls back to the normal count-based
			// notification.
			listApp.clear();
		}
		return listApp;
	}

	/**
	 * 当存在可升级应用时，计算出增量更新节约的流量
	 * 
	 * @param ctx
	 * @return
	 */
	private static long getSavedSize(Context ctx) {
		// Sums full and incremental sizes of non-ignored apps; an app without an incremental size
		// counts its full size on both sides and saves nothing.
		long totalSize = 0;
		long incrementSize = 0;
		Iterator<Entry<String, InstalledAppBean>> iterator = canUpgradeMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<String, InstalledAppBean> entryApp = iterator.next();
			InstalledAppBean bean = entryApp.getValue();
			if (bean.ignore) {
				continue;
			}
			long sizeValue = StringUtil.parseKbOrMbToLong(bean.size);
			totalSize += sizeValue;
			long increSize = StringUtil.parseKbOrMbToLong(bean.incSize);
			if (increSize == 0) {
				increSize = sizeValue;
			}
			incrementSize += increSize;
		}
		// For example sizes 10 and 5 with incremental 3 and none give 15 - (3 + 5) = 7.
		return totalSize - incrementSize;
	}
}
