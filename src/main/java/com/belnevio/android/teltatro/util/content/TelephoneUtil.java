package com.belnevio.android.teltatro.util.content;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belnevio.android.teltatro.util.net.NetTypeUtil;

/**
 * 手机与网络信息工具
 * 
 */
public class TelephoneUtil {

	/**
	 * 系统设置中应用默认安装位置的键: 0自动, 1手机内存, 2 SD卡
	 */
	private static final String DEFAULT_INSTALL_LOCATION = "default_install_location";

	/**
	 * 是否有可用(已连接)的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前是否通过WiFi联网
	 */
	public static boolean isWifiEnable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 当前是否为wap接入点
	 */
	public static boolean isWap(Context context) {
		return NetTypeUtil.isWap(context);
	}

	/**
	 * 当前网络类型: 0 WiFi, 1 移动网络, 2 其他网络, -1 无网络
	 */
	public static int getNetworkState(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 1;
		}
		return 2;
	}

	/**
	 * 当前连接的WiFi名称，取不到时为空串
	 */
	public static String getWifiSSID(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return "";
		}
		return info.getSSID();
	}

	/**
	 * SD卡是否存在
	 */
	public static boolean isSdcardExist() {
		return StorageUtil.isSdExsit();
	}

	/**
	 * 系统API版本
	 */
	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 系统版本号，如"4.4.2"
	 */
	public static String getFirmWareVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 手机机型
	 */
	public static String getMachineName() {
		return Build.MODEL;
	}

	/**
	 * 手机IMEI。系统不允许读取时(无权限或Android 10起)改用ANDROID_ID，都取不到时为空串
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			imei = null;
		}
		if (imei == null || imei.length() == 0) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei == null ? "" : imei;
	}

	/**
	 * 本应用的版本名，取不到时为空串
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 屏幕是否点亮
	 */
	public static boolean isTelephoneScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isInteractive();
	}

	/**
	 * 是否处于锁屏状态
	 */
	public static boolean isTelephoneLock(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km.isKeyguardLocked();
	}

	/**
	 * 系统设置的应用默认安装位置: 0自动, 1手机内存, 2 SD卡
	 */
	public static int getAppInstallLocation(Context context) {
		return Settings.System.getInt(context.getContentResolver(), DEFAULT_INSTALL_LOCATION, 0);
	}

	/**
	 * 修改应用默认安装位置(0自动, 1手机内存, 2 SD卡)。系统不允许写入时只打印日志
	 */
	public static void setAppInstallLocation(Context context, int location) {
		try {
			Settings.System.putInt(context.getContentResolver(), DEFAULT_INSTALL_LOCATION, location);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
