/*
 * Checks a server for a newer version of the client and posts a notification offering it.
 * compareUpateTime limits how often this runs by comparing the current time with a stored
 * timestamp. The constructor builds the request URL into the static url field, requestSync fetches
 * it on a worker thread, and getData overwrites url and the other detail fields with the download
 * data. updateAction then posts a notification on the main thread if the server's version name is
 * newer. Tapping the notification broadcasts an action to a receiver registered at runtime, which
 * opens SoftUpdateDialog with the stored details. url, newVersionName and versionCode are static,
 * so every instance shares them.
 */
package com.belnevio.android.teltatro.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belnevio.android.teltatro.business.ActAndParamConfigBusiness;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.more.SoftUpdateDialog;
import com.belnevio.android.teltatro.notify.NotifyScheme;
import com.belnevio.android.teltatro.provider.InstalledMd5Provider;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.teltatro.sdk.R;

import org.json.JSONObject;

/**
 *         软件自更新,主要用来新数据并通知用户
 * 
 */
public class PandaSpaceUpdateManager {
	/**
	 * Default is MINUTE × 60 × 48, i.e. 48 hours in SystemConst.MINUTE units, and is compared
	 * against differences of System.currentTimeMillis.
	 */
	static long PANDASPACE_TIME_INTERVAL = SystemConst.MINUTE * 60 * 48; // 异步请求时间间隔
	static {
		// Configuration parameter 12 is read as a count of minutes and may be fractional: "90"
		// gives 90 × MINUTE, "1.5" gives 1.5 × MINUTE. A blank value or a parse failure keeps the
		// default.
		String pandaSpaceUpdateDurationStr = ActAndParamConfigBusiness.getParamValue(12);
		try {
			if (!StringUtil.isNullOrEmpty(pandaSpaceUpdateDurationStr)) {
				PANDASPACE_TIME_INTERVAL = (long) (Float.valueOf(pandaSpaceUpdateDurationStr) * SystemConst.MINUTE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean compareUpateTime(Context context) {
		// 就否需要更新
		boolean needUpdate = false;
		//软件自更新
		long oldSoftTime = PreferenceUtil.getLong(context, "teltatro_upate_interal_key", -1);
		long newSoftTime = System.currentTimeMillis();
		if ((newSoftTime - oldSoftTime) > PANDASPACE_TIME_INTERVAL) {
			PreferenceUtil.putLong(context, "teltatro_upate_interal_key", System.currentTimeMillis());
			needUpdate = true;
		}
		return needUpdate;
	}

	protected Context context = null;
	protected String oldeVersionName = "";

	private static String newVersionName;
	private static String url;
	private String updateInfo = "";
	private long size;
	private long incrSize = 0;
	private static String logo;
	private static int versionCode;
	private static int act = 5;
	/**
	 * 更新任务的渠道号
	 */
	private String branch = "&branch=30";
	static {
		// Starts as null; every constructor rebuilds it through initUrl before appending the
		// branch.
		url = null;
	}

	/**
	 * Resets the shared newVersionName, so a new instance shows no version until its own request
	 * succeeds, and appends the instance's branch parameter to the freshly built url.
	 */
	public PandaSpaceUpdateManager(Context context) {
		newVersionName = "";
		this.context = context;
		initUrl();
		url += branch;
	}

	private void initUrl() {
		StringBuffer sb = new StringBuffer();
		// 设置自动更新URL
		sb.append(SystemConst.SELF_UPDATE_URL);
		sb.append("/user.ashx?");
		sb.append(JSONUtil.getCommonUrlParam(act));
		sb.append("&versionType=Android");

		sb.append("&versionName=");
		sb.append(SystemVal.versionName);
		sb.append("&versionCode=");
		sb.append(SystemVal.versionCode);
		//md5	Android客户端的MD5值
		String md5 = InstalledMd5Provider.getMd5(context, "com.belnevio.android.teltatro");
		sb.append("&md5=");
		sb.append(md5);

		url = sb.toString();

	}

	/**
	 * 发送请求并接收数据
	 */
	public void requestSync() {
		try {
			// getData runs on the worker thread, and its code string reaches updateAction in
			// onPostExecute on the main thread.
			AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
				String code = null;

				@Override
				protected String doInBackground(String... param) {
					code = getData();
					return code;
				}

				protected void onPostExecute(String result) {
					updateAction(result);
				}
			};
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取获取服务器数据
	 * 
	 * @return
	 */
	private String getData() {
		// Stays "-1" when no JSON loads or parsing throws; an exception partway leaves the fields
		// set before it already changed.
		String code = "-1";

		try {
			// Captures the running version name so updateAction can compare it with the server's.
			oldeVersionName = SystemVal.versionName;
			JSONObject json = JSONUtil.loadJSON(url);
			// 自更新处理逻辑
			if (json != null) {
				code = json.getString("Code");
				if ("0".equals(code)) {
					JSONObject object = json.getJSONObject("Result");
					// With Code "0", url becomes fileUrl; if IncrementResult is present, url is
					// replaced again by incrFileUrl and incrSize is set, so the notification
					// carries the incremental URL.
					url = object.getString("fileUrl");
					updateInfo = object.getString("updateContent");
					newVersionName = object.getString("versionName");
					size = object.getLong("size");
					versionCode = object.getInt("versionCode");
					logo = object.getString("iconUrl");

					JSONObject incR = json.optJSONObject("IncrementResult");
					if (incR != null) {
						incrSize = incR.getLong("incrSize");
						url = incR.getString("incrFileUrl");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 处理请求到的数据
	 * 
	 * @param code
	 */
	private void updateAction(String code) {
		// A notification appears only when Code is "0" and isExistNewVersion reports the server
		// name newer than the captured one.
		if ("0".equals(code)) {
			if (SoftUtil.isExistNewVersion(newVersionName, oldeVersionName)) {
				//有新版本时显示更新通知
				showPandaspaceSelfUpdateNotification(context, url, newVersionName);
			}
		}
	}

	private final String action = "NOTIFICATION_ACTION_FRIDAY";
	private final String HASAUTODOWNLOAD = "HASAUTODOWNLOAD";
	/**
	 * 当前已注册的通知点击接收器
	 */
	private static BroadcastReceiver registeredReceiver = null;

	/**
	 * 显示一个自更新的通知
	 * 
	 * @param context
	 *            上下文
	 * @param http
	 *            任务uri
	 * @param versionCode
	 *            版本号
	 */
	public void showPandaspaceSelfUpdateNotification(Context context, String http, String versionCode) {
		// The static registeredReceiver keeps at most one tap receiver registered; an earlier one
		// is unregistered from the application context, and an IllegalArgumentException from that
		// call is printed and ignored.
		IntentFilter updateNotificationIntentFilter = new IntentFilter();
		updateNotificationIntentFilter.addAction(action);
		if (registeredReceiver != null) {
			try {
				context.getApplicationContext().unregisterReceiver(registeredReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			registeredReceiver = null;
		}
		// Registered on the application context so it can still receive the tap broadcast after
		// the calling component goes away.
		context.getApplicationContext().registerReceiver(SelfUpdateReceiver, updateNotificationIntentFilter);
		registeredReceiver = SelfUpdateReceiver;

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The versionCode parameter holds the version name passed by updateAction, and it is
		// stored under "new_version".
		bundle.putBoolean(HASAUTODOWNLOAD, true);
		bundle.putString("soft_url", http);
		bundle.putString("new_version", versionCode);
		bundle.putString("updateInfo", updateInfo);
		bundle.putLong("size", size);
		bundle.putLong("incrSize", incrSize);
		intent.putExtras(bundle);

		intent.setAction(action);

		//获取管理通知的管理器
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		//实例化一个notification
		Notification notif = new Notification(R.drawable.notification_my_soft_new_flag,
				context.getResources().getString(R.string.notification_update_title, versionCode), System.currentTimeMillis());

		// Request code 1 with FLAG_UPDATE_CURRENT means a later notification updates the extras of
		// the existing PendingIntent instead of creating a second one.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		///设置通知内容
		String content = context.getResources().getString(R.string.notification_soft_update_content);
		notif.setLatestEventInfo(context, context.getResources().getString(R.string.notification_soft_update), content, contentIntent);
		// FLAG_AUTO_CANCEL removes the notification when it is tapped.
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		//发起通知
		try {
			// Using R.string.app_name as the id makes each new update notification replace the
			// previous one.
			mNotificationManager.notify(R.string.app_name, notif);
			NotifyScheme ns = new NotifyScheme();
			//通知栏notify-1
			ns.setNotifyCount(context, R.string.app_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens SoftUpdateDialog with this instance's fields, not the notification intent's extras;
	 * FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
	 */
	private void manulDownloadPandaspace() {
		Intent intent = new Intent(context, SoftUpdateDialog.class);
		Bundle bundle = new Bundle();
		bundle.putString("soft_url", url);
		bundle.putString("new_version", newVersionName);
		bundle.putString("updateInfo", updateInfo);
		bundle.putBoolean("installAtOnce", false);
		bundle.putLong("size", size);
		bundle.putLong("incrSize", incrSize);
		bundle.putInt("versioncode", versionCode);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 响应NotificationBroacast
	 */
	private BroadcastReceiver SelfUpdateReceiver = new BroadcastReceiver() {
		// Handles the notification tap once: it opens the dialog, unregisters itself and clears
		// the static reference if it still points here, so each registration serves a single tap.
		@Override
		public void onReceive(Context context, Intent intent) {

			String actionName = intent.getAction();
			if (actionName.equals(action)) {
				//未下载完或者未开始下载手动点击后让用户选择下载方式
				LogUtil.d("PandaspaceUpdateUtil", "未下载完或者未开始下载点击事件");
				manulDownloadPandaspace();
				context.unregisterReceiver(SelfUpdateReceiver);
				if (registeredReceiver == SelfUpdateReceiver) {
					registeredReceiver = null;
				}
			}
		}
	};
}
