/*
 * Fetches a download URL for a companion package in the background. startDaemon then either starts
 * it, prompts for Wi-Fi, or offers to get it. Without Wi-Fi, a dialog opens the Wi-Fi settings.
 * With Wi-Fi, an installed daemon is started with the given ip and port. Otherwise, confirming the
 * dialog calls request, and its callback installs an APK that is already on disk or queues a
 * download through TaskHelper.
 */
package com.belnevio.android.teltatro.business;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.util.business.DaemonUtil;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.util.FileUtils;

import org.json.JSONObject;

public class FocusBusiness {

	/** LOG标签 */
	private static String tag = "FocusBusiness";
    /**
     * Built once when the class loads, from SystemConst.SELF_UPDATE_URL and fixed query
     * parameters.
     */
    private static String mUrl = SystemConst.SELF_UPDATE_URL +  "/index.ashx?" + 
					"RequestSource=PandaBox" + 
					"&fwversion=" + "all"
					+ "&softid=" + "999"
					+ "&version=" + "0.1";

	/**
	 * 异步请求下载地址，完成后回调
	 */
	public static void request(final OnFinishListener listener) {
		
		// The network load runs in doInBackground, off the main thread; onPostExecute runs on the
		// UI thread, so the listener may show toasts or dialogs.
		AsyncTask<String, Integer, String> mTask = new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				JSONObject jo = JSONUtil.loadJSON(mUrl);

				if (jo != null) {
					return parseJSON(jo);
				}

				return null;
			}

			protected void onPostExecute(final String result) {
				// The listener gets null whenever the load fails, Code is not 0 or parsing throws,
				// and must handle that case.
				listener.onAdFinish(result);
			}
		};
		mTask.execute();
	}

	/**
	 * 回调接口
	 */
	public interface OnFinishListener {
		void onAdFinish(final String url);
	}
	
	/**
	 * 解析JSON
	 * @param  jo JSON对象
	 */
	private static String parseJSON(JSONObject jo) {
		String url = null;
		if (jo == null) {
			return url;
		}
		try {
			int code = jo.getInt("Code");
			if (code == 0) {
			    // Where fileUrl sits depends on what SoftUtil.isExistNewVersion reports for
			    // "3.1.7" against the running versionName: at the top level when it is true,
			    // inside the "Result" object otherwise.
			    if (SoftUtil.isExistNewVersion("3.1.7", SystemVal.versionName)) {
			        url = jo.getString("fileUrl");
			    } else {
			        JSONObject ret = jo.getJSONObject("Result");
			        url = ret.getString("fileUrl");
			    }
			}
		} catch (Exception e) {
			// 解析错误
			LogUtil.w(tag, "json解析失败：" + e.getMessage());
		}

		return url;
	}

	/**
	 * 启动后台程序
	 * @param context 上下文
	 */
	public static void startDaemon(final Context context, String ip, String port) {
		// Building and showing the dialogs needs a Looper on the calling thread, so one is
		// prepared if the thread has none.
		if(Looper.myLooper() == null){  
            Looper.prepare();  
        }
		if (!TelephoneUtil.isWifiEnable(context)) {
			SystemAlertDialog.Builder dialog = new SystemAlertDialog.Builder(context);
			dialog.setInverseBackgroundForced(true)
					.setTitle(R.string.teltatro_note)
					.setMessage(R.string.teltatro_daemon_wifi)
					.setPositiveButton(R.string.teltatro_ok, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							String ACTION_WIFI_SETTINGS = "android.settings.WIFI_SETTINGS";
							Intent intent = new Intent(ACTION_WIFI_SETTINGS);
							// Starting an activity from a Context that may not be an Activity
							// requires FLAG_ACTIVITY_NEW_TASK.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
			})
					.setNegativeButton(R.string.teltatro_cancel, new OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.create()
					.show();
			
		} else {
			// Reached only with Wi-Fi enabled, so both starting the daemon and downloading it
			// happen on Wi-Fi.
			boolean installed = DaemonUtil.queryDaemonInstalled(context);
			if (installed) {
				DaemonUtil.startDaemon(context, ip, port);
			} else {
				SystemAlertDialog.Builder dialog = new SystemAlertDialog.Builder(context);
				dialog.setInverseBackgroundForced(true)
						.setTitle(R.string.teltatro_note)
						.setMessage(R.string.teltatro_daemon_not)
						.setPositiveButton(R.string.teltatro_ok, new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								FocusBusiness.request(new OnFinishListener() {
									
									@Override
									public void onAdFinish(final String url) {
										if (url == null) {
											ToastUtil.showToast(context, R.string.teltatro_task_failed);
										} else {
											// 从url中截取最后一个"/"与".apk"之间的文件名
											int firstIdx = url.lastIndexOf("/");
											int lastIdx = url.lastIndexOf(".apk");
											// Example: ".../files/connect_1.2.apk" gives a name of
											// "connect_1.2", the text between the last "/" and
											// ".apk"; a URL lacking either marker shows the
											// failure toast instead.
											if (firstIdx != -1 && lastIdx != -1) {
												String fileName = url.substring(firstIdx+1, lastIdx);
												
												// 创建任务
												AppTaskInfo appTaskInfo = new AppTaskInfo();
												appTaskInfo.setResId(998); // 添加自定义资源id
												appTaskInfo.setName(fileName);
												appTaskInfo.setPackageName("com.teltatro.friday.app.connect");
												appTaskInfo.setUrl(url);
												appTaskInfo.setVersionCode(998);
												appTaskInfo.setDownloadVersion(2);
												appTaskInfo.setDownType(1);
												// Called after every field is set and before
												// getFileName is read below.
												appTaskInfo.init();
												
												//如果已经存在，则直接安装，否则下载
												if (FileUtils.exist(appTaskInfo.getFileName())) {
													PackageUtil.installApplication(context, appTaskInfo.getFileName(), null);	
												} else {
													TaskHelper.add(appTaskInfo, true);	
												}
											} else {
												ToastUtil.showToast(context, R.string.teltatro_task_failed);
											}
										}
								}
								});
								
							}
				})
						.setNegativeButton(R.string.teltatro_cancel, new OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.create()
						.show();
			}
		}
	}

}
