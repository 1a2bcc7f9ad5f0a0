/*
 * Static helpers that query the device and package manager, keep a few flags in SpInfo
 * preferences, and show toasts or dialogs. isFirstIn and setInAppStatus share the
 * "qbon_beeninapp_twice" flag, so isFirstIn reads true until setInAppStatus has stored it.
 * checkWidgetVersion sends the SDK version from getSDKVersion to the server and reduces the reply
 * to a pass or fail for the caller's CheckCallback.
 */
package com.teltatro.qbonsdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.Base64;
import android.widget.Toast;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.debug.Hlog;
import com.teltatro.qbonsdk.solomo.IBaseRequestCallback;

import java.security.MessageDigest;

import org.json.JSONObject;

public class AppInfoUtil {

	private static final String LOG_TAG = "AppInfoUtil";

	public static boolean isFirstIn(Context context) {
		boolean first = false;
		SpInfo spInfo = new SpInfo(context);
		first = !spInfo.getBoolean("qbon_beeninapp_twice");
		return first;
	}

	public static void setInAppStatus(Context context) {
		SpInfo spInfo = new SpInfo(context);
		spInfo.putBoolean("qbon_beeninapp_twice", true);
	}

	/**
	 * Returns false both when the app sits in internal storage and when the package is not
	 * installed.
	 */
	public static boolean isInstallOnSDCard(Context context, String packageName) {
		boolean onSdcard = false;

		PackageManager localPackageManager = context.getPackageManager();

		try {
			ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(packageName, 0);
			if ((ApplicationInfo.FLAG_EXTERNAL_STORAGE & localApplicationInfo.flags) != 0) {
				onSdcard = true;
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return onSdcard;
	}

	@SuppressWarnings("deprecation")
	public static void copyClip(Context context, String howToText) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(howToText);
		Toast.makeText(context, context.getString(R.string.qbon_item_copy_success), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reports the system's available memory (availMem) in mebibytes: dividing by 1048576, which is
	 * 2^20, turns 3,221,225,472 bytes into 3072.
	 */
	public static long getMemoryUesd(Activity activity) {

		int div = 1048576;

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		long availBytes = mi.availMem;

		return availBytes / div;

	}

	/**
	 * Returns a reason string for the first failed check, an API level below 8 or the named
	 * package missing, or an empty string when both checks pass.
	 */
	public static String checkDevice(Context context) {
		final int MIN_API_LEVEL = 8;
		// Check API Level
		int apiLevel = Build.VERSION.SDK_INT;

		if (apiLevel < MIN_API_LEVEL) {
			return "Device must be at least API Level " + (MIN_API_LEVEL) + " (instead of " + apiLevel + ")";
		}
		// Check if GSF present
		PackageManager pm = context.getPackageManager();
		final String GSF_PACKAGE = "com.google.android.gsf";

		try {
			pm.getPackageInfo(GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return "Device does not have package " + GSF_PACKAGE;
		}

		return "";
	}

	/**
	 * Writes the Base64 form of the SHA digest of each signing certificate to the verbose log;
	 * nothing is returned and any error is only printed.
	 */
	public static void getKeyhash(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				Hlog.v(keyHash);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty string if the label lookup throws.
	 */
	public static String getAppName(Activity activity) {
		String strReturn = "";
		try {
			strReturn = activity.getApplicationContext().getString(
					activity.getApplicationContext().getApplicationInfo().labelRes);
		} catch (Exception ex) {
			Hlog.e("AppInfoUtil::getAppName::" + ex.getMessage());
		}
		return strReturn;
	}

	/**
	 * True only when an active network exists and is connected or connecting; no active network
	 * counts as offline.
	 */
	public static boolean isInternetConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if ((activeNetInfo != null) && activeNetInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True once more than five minutes (300,000 ms) have passed since the time stored under
	 * "qbon_offerlist_time": stored 600,000 and now 1,000,000 give 400,000, so true.
	 */
	public static boolean isOutCacheTime(Context context) {

		SpInfo spInfo = new SpInfo(context);
		Long currentTime = System.currentTimeMillis();
		Long lastTime = spInfo.getLong("qbon_offerlist_time");

		if (currentTime - lastTime > (5 * 60 * 1000)) {
			return true;
		}

		return false;
	}

	/**
	 * The positive button only closes the dialog; the negative one opens the system location
	 * settings.
	 */
	public static void showDisableGpsMessage(final Activity activity) {

		CustomDialog customDialog = new CustomDialog(activity);
		customDialog.setMessage(activity.getString(R.string.qbon_gps_message));
		customDialog.setPositive(activity.getString(R.string.qbon_gps_message_setting_later), null);
		customDialog.setNegative(activity.getString(R.string.qbon_gps_message_setting), new CustomDialog.IDialogBack() {
			@Override
			public void onclick() {
				activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		customDialog.showDialog();
	}

	/**
	 * Keeps the text before the first space of the built-in string, so "1.4.7 Build 2" yields
	 * "1.4.7".
	 */
	public static String getSDKVersion() {
		String version = "";
		try {
			String str = "1.4.7 Build 2";
			String[] strArr = str.split(" ");
			version = strArr[0];
		} catch (Exception e) { 
			e.printStackTrace();
		}

		return version;
	}

	public interface CheckCallback {
		public void checkPass(boolean pass);

		public void onConnectFail();
	}

	/**
	 * Does nothing, not even a request, when callback is null.
	 */
	public static void checkWidgetVersion(final SolomoSelf solomoSelf, String model, final CheckCallback callback) {

		if (callback != null) {
			solomoSelf.checkSdkVersion(model, getSDKVersion(), new IBaseRequestCallback() {
				@Override
				public void onConnectSuccess(String response) {

					// Defaults to pass: only an items.is_disable value of exactly "true" fails,
					// and a reply that is not valid JSON or lacks those keys still passes.
					boolean pass = true;
					try {
						JSONObject json = new JSONObject(response);
						JSONObject items = json.getJSONObject("items");
						String is_disable = items.getString("is_disable");
						if (is_disable.equals("true")) {
							pass = false;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					callback.checkPass(pass);
				}

				@Override
				public void onConnectFail(String message, String detail) {
					callback.onConnectFail();
				}
			});
		}
	}
}
