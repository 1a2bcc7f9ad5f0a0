/*
 * Watches connectivity broadcasts and tracks the connection type in Enviroment.curConnectType.
 * When the type moves from wifi to anything else while downloads are running, it stops every task
 * through TaskMgr and shows a system alert. Choosing the positive button resumes all tasks on a
 * background thread once the downloading count drops to zero or the wait runs out.
 */
package com.belnevio.pandaspace.download.mgr;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.WindowManager;

import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.pandaspace.download.flow.TaskHelper;

/**
 * 网络状态的监听器，从wifi切换到其他网络时暂停下载并提示用户<br>
 * 
 */
public class NetWrokReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (TelephoneUtil.isNetworkAvailable(context)) {
			String newTyp = TaskUtil.currentConnetionType(context);
			// The first known type is only recorded, and an empty new type leaves the stored one
			// untouched, so a switch is judged only when both values are present.
			if (TextUtils.isEmpty(newTyp)
					|| TextUtils.isEmpty(Enviroment.curConnectType)) {
				if (!TextUtils.isEmpty(newTyp))
					Enviroment.curConnectType = newTyp;
				return;
			}
			if (Enviroment.curConnectType.equalsIgnoreCase("wifi")
					&& !newTyp.equalsIgnoreCase("wifi")) {// 从wifi切换到其他网络
				int count = TaskHelper.getDownloadingTaskCount();// 正在下载的任务数
				if (count > 0) {
					TaskMgr.get().stopAll();
					showWifiChangeDialog(context);
				}
			}
			Enviroment.curConnectType = newTyp;
		}
	}

	void showWifiChangeDialog(Context context) {
		Dialog dialog = new SystemAlertDialog.Builder(context)
				.setTitle(2131297108)
				.setMessage(context.getString(2131297114))
				.setPositiveButton(2131297944,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								resumeTask();
							}
						})
				.setNegativeButton(2131297949, null).create();
		dialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);// 必须，否则报错。当然悬浮窗权限必须要有
		dialog.show();
	}

	protected void resumeTask() {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				int count = 0;
				// 等待正在下载的任务停止，最多等待约5秒
				while (TaskHelper.getDownloadingTaskCount() >= 1) {
					try {
						Thread.sleep(1000);
						count++;
						// The count grows by one per completed one-second sleep and the loop
						// breaks at six, so resumeAll runs after about six seconds at most. An
						// interrupted sleep does not add to the count.
						if (count > 5) {
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				TaskMgr.get().resumeAll();
				return null;
			}
		};
		task.execute("");
	}
}
