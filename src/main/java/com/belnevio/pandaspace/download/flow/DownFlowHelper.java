/*
 * Static helpers that decide whether a download may proceed and show the related dialogs. The size
 * checks in getDownloadSize, isFlowLimit and isEnoughSpace feed that decision. The flow-limit
 * dialogs hand the user's choice back through OnDownloadListener. resumeTaskIfNeed restarts paused
 * tasks through TaskMgr and asks first when only mobile data is available. Dialogs given
 * TYPE_SYSTEM_ALERT are raised as system alert windows, so they need no activity window.
 */
package com.belnevio.pandaspace.download.flow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.WindowManager;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.rootinstall.RootInstallManager;
import com.belnevio.android.teltatro.util.content.StorageUtil;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.pandaspace.download.mgr.TaskMgr;

public class DownFlowHelper {
	public static boolean isInstalling(String packageName, int versionCode) {
		return RootInstallManager.getInstance().isInstalling(packageName, versionCode);
	}
	
	public static boolean hasInstalled(Context ctx, String packageName, int versionCode) {
		return PackageUtil.hasInstalled(ctx, packageName, versionCode);
	}
	
	/**
	 * When an incremental upgrade is available, the installed app's incremental size string
	 * replaces the full package size; otherwise packageSize comes back unchanged.
	 */
	public static long getDownloadSize(String packageName, long packageSize) {
		//如果可以进行增量升级，返回增量包的大小
		if (InstalledAppUpdate.canSmartUpgrade(packageName)) {
			// The lookup depends on the map holding packageName whenever canSmartUpgrade returned
			// true.
			InstalledAppBean installedAppBean = InstalledAppUpdate.getMap().get(packageName);
			String incSize = installedAppBean.incSize;
			packageSize = StringUtil.parseKbOrMbToLong(incSize);
		}
		return packageSize;
	}
	
	/**
	 * This variant puts the flow size into the message and raises the dialog as a system alert.
	 * Begin calls onStartDownload and stop calls onStopDownload; both skip a null listener and
	 * then dismiss. Cancel has no listener and notifies nothing.
	 */
	public static void showFlowLimitDialog(final Context ctx, String appName, int flowSize, final OnDownloadListener listener) {
		Resources resources = ctx.getResources();
		String content = String.format(resources.getString(R.string.msg_flow_limit), appName, String.valueOf(flowSize));
		//先隐藏掉Toast，然后再弹出对话框
		ToastUtil.cancelToast();
		SystemAlertDialog.Builder builder = new SystemAlertDialog.Builder(ctx);
		Dialog tipDialog = builder.setTitle(R.string.label_tip_title)
					   .setMessage(content)
					   .setPositiveButton(R.string.label_begin_download, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (listener != null) {
									listener.onStartDownload();
								}
								dialog.dismiss();
							}
					   })
					   .setNeutralButton(R.string.label_stop_download, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (listener != null) {
									listener.onStopDownload();
								}
								dialog.dismiss();
							}
					   })
					   .setNegativeButton(R.string.label_cancel, null).create();
		// The window type is set after create and before show so the dialog can appear without an
		// activity in front.
		tipDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		tipDialog.show();
	}
	
	/**
	 * Offers the same three choices as the overload above, but without a size in the message and
	 * with the builder's default window type.
	 */
	public static void showFlowLimitDialog(final Context ctx, String appName, final OnDownloadListener listener) {
		Resources resources = ctx.getResources();
		String content = String.format(resources.getString(R.string.msg_new_flow_limit), appName);
		//先隐藏掉Toast，然后再弹出对话框
		ToastUtil.cancelToast();
		SystemAlertDialog.Builder builder = new SystemAlertDialog.Builder(ctx);
		builder.setTitle(R.string.label_tip_title)
			   .setMessage(content)
			   .setPositiveButton(R.string.label_begin_download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onStartDownload();
						}
						dialog.dismiss();
					}
			   })
			   .setNeutralButton(R.string.label_stop_download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onStopDownload();
						}
						dialog.dismiss();
					}
			   })
			   .setNegativeButton(R.string.label_cancel, null).create().show();
	}
	
	/**
	 * 是否超过流量限制
	 */
	public static boolean isFlowLimit(Context context, long length) {
		// The limit applies only off Wi-Fi and only while the large-file warning preference is on;
		// on Wi-Fi the answer is always false.
		if (!TelephoneUtil.isWifiEnable(context)) {
			boolean isLarge = PreferenceUtil.getBoolean(context, "NOTIFY_LARGE_WITHOUT_WIFI", PreferenceUtil.DEFAULT_NOTIFY_LARGE_FILE_WITHOUT_WIFI);
			float dataSize = PreferenceUtil.getFloat(context, "GPRS_DOWNLOAD_MAXSIZE", PreferenceUtil.DEFAULT_GPRS_DOWNLOAD_MAXSIZE);
			// The stored limit is treated as megabytes: a value of 10 becomes 10485760 bytes, so a
			// 20 MB length returns true.
			dataSize = dataSize * 1024 * 1024;
			if (isLarge && length > dataSize) {
				return true;
			}
		} 
		return false;
	}
	
	/**
	 * 是否有空间
	 */
	public static boolean isEnoughSpace(Context context, long length) {
		// Keeps headroom beyond the file: 20 MB on external storage when an SD card exists,
		// otherwise 5 MB on internal storage. Example: a 100 MB file on SD needs more than 120 MB
		// free, and exactly 120 MB fails because the check uses <=.
		boolean flag = true;
        if (TelephoneUtil.isSdcardExist()) {
            long max = StorageUtil.getAvailableExternalMemorySize();
            if (max <= 20 * 1024 * 1024 + length) {
                flag = false;
            }
        } else {
            long max = StorageUtil.getAvailableInternalMemorySize();
            if (max <= 5 * 1024 * 1024 + length) {
                flag = false;
            }
        }
        return flag;
	}
	
	public static void resumeTaskIfNeed(Context context) {
		// On Wi-Fi every task resumes at once. On mobile data the user is asked only if the
		// warning preference is on and paused tasks exist; with the preference off nothing is
		// resumed. Without any network nothing happens.
		if (TelephoneUtil.isWifiEnable(context)) {
			TaskMgr.get().resumeAll();
		} else  if (TelephoneUtil.isNetworkAvailable(context)) {
			int size = TaskHelper.getPauseTaskCount();
			boolean isNotify = PreferenceUtil.getBoolean(context,
					"NOTIFY_LARGE_WITHOUT_WIFI",
					PreferenceUtil.DEFAULT_NOTIFY_LARGE_FILE_WITHOUT_WIFI);
			if (isNotify && size > 0) {
				showNoWifiDialog(context, size);
			} 
		} 
	}
	
	/**
	 * Only the continue button acts, resuming all tasks through TaskMgr. The size appears in the
	 * message as the paused-task count.
	 */
	static void showNoWifiDialog(final Context mCtx, int size) {
		Dialog dialog = new SystemAlertDialog.Builder(mCtx)
				.setTitle(R.string.tip_title)
				.setMessage(mCtx.getString(R.string.flow_dialog_message, size))
				.setPositiveButton(R.string.flow_dialog_continue, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TaskMgr.get().resumeAll();
					}
				}).setNegativeButton(R.string.label_cancel, null).create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	/**
	 * Offers to open the already installed package, and both buttons dismiss the dialog
	 * explicitly.
	 */
	public static void showFileHasInstalledDialog(final Context ctx, String title, final String packageName) {
		Resources resources = ctx.getResources();
		String content = String.format(resources.getString(R.string.msg_apk_has_installed), title);
		Dialog dialog = new SystemAlertDialog.Builder(ctx).setIcon(
				R.drawable.notify_img_new).setTitle(R.string.tip_title)
				.setMessage(content).setPositiveButton(R.string.app_open,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								PackageUtil.runApplication(ctx, packageName);
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.label_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	/**
	 * 继续下载接口
	 */
	public interface OnDownloadListener {
		/**
		 * 开始下载
		 */
		void onStartDownload();
		/**
		 * 取消下载
		 */
		void onStopDownload();
	}
}
