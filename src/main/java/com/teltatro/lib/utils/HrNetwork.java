/*
 * Connectivity queries built on ConnectivityManager and TelephonyManager. isConnect checks the
 * active network, and isFetnet also compares the operator code. is3g and is4g require an active
 * mobile network, then map the telephony network type to a generation label through
 * getNetworkType. Each public check returns false when no network is active, so an offline device
 * gets false rather than an exception.
 */
package com.teltatro.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class HrNetwork {
	/**
	 * Get active network info via ConnectivityManager
	 * 
	 * @param c
	 *            Context
	 * @return NetworkInfo
	 */
	private static NetworkInfo getNetworkInfo(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active, and both callers check for that.
		return cm.getActiveNetworkInfo();
	}

	/**
	 * Get TelephonyManager
	 * 
	 * @param c
	 *            Context
	 * @return TelephonyManager
	 */
	private static TelephonyManager getTelManager(Context c) {
		TelephonyManager tm = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm;
	}

	/**
	 * Check network is connect
	 * 
	 * @param ctx
	 * @return isConnect true is connected, otherwise is false
	 */
	public static boolean isConnect(Context ctx) {
		boolean isConnect = false;
		NetworkInfo ni = getNetworkInfo(ctx);
		// A non-null NetworkInfo may still be connecting, so isConnected decides the result rather
		// than its mere presence.
		if (ni != null)
			isConnect = ni.isConnected();
		return isConnect;
	}

	/**
	 * 遠傳電信 (network operator 46601)
	 */
	public static boolean isFetnet(Context ctx) {
		boolean result = false;
		if (isConnect(ctx)) {
			TelephonyManager tm = getTelManager(ctx);
			if (tm != null) {
				String operator = tm.getNetworkOperator();
				// getNetworkOperator gives the mobile country and network code as one string, and
				// only an exact match counts.
				if (operator != null && operator.equals("46601"))
					result = true;
			}
		}
		return result;
	}

	public static boolean is3g(Context ctx) {
		boolean result = false;
		if (isMobileNetworkConnect(ctx)) {
			TelephonyManager tm = getTelManager(ctx);
			if (tm != null) {
				int type = tm.getNetworkType();
				// The label comes from getNetworkType, so any type it does not list maps to
				// "Unknown" and yields false here.
				result = getNetworkType(type).equals("3G");
			}
		}
		return result;
	}

	public static boolean is4g(Context ctx) {
		boolean result = false;
		if (isMobileNetworkConnect(ctx)) {
			TelephonyManager tm = getTelManager(ctx);
			if (tm != null) {
				int type = tm.getNetworkType();
				result = getNetworkType(type).equals("4G");
			}
		}
		return result;
	}

	private static boolean isMobileNetworkConnect(Context ctx) {
		boolean result = false;
		NetworkInfo ni = getNetworkInfo(ctx);
		if (ni != null) {
			int netType = ni.getType();
			// Wi-Fi and other non-mobile networks give false, so is3g and is4g report false on
			// Wi-Fi.
			if (netType == ConnectivityManager.TYPE_MOBILE
					|| netType == ConnectivityManager.TYPE_MOBILE_DUN)
				result = true;
		}

		return result;
	}

	/**
	 * Get mobile network type 2G , 3G , 4G
	 * 
	 * @param networkType
	 * @return
	 */
	private static String getNetworkType(int networkType) {
		final String TYPE_2G = "2G", TYPE_3G = "3G", TYPE_4G = "4G", TYPE_UNKNOWN = "Unknown";
		String networkTypeName = TYPE_UNKNOWN;
		// Matches raw TelephonyManager type values. For example, 15 gives "3G", 13 gives "4G", and
		// 0 or any unlisted value falls to "Unknown".
		switch (networkType) {
		case 1: // TelephonyManager.NETWORK_TYPE_GPRS
		case 2: // TelephonyManager.NETWORK_TYPE_EDGE
		case 4: // TelephonyManager.NETWORK_TYPE_CDMA
		case 7: // TelephonyManager.NETWORK_TYPE_1xRTT
		case 11: // TelephonyManager.NETWORK_TYPE_IDEN
			networkTypeName = TYPE_2G;
			break;
		case 3: // TelephonyManager.NETWORK_TYPE_UMTS
		case 5: // TelephonyManager.NETWORK_TYPE_EVDO_0
		case 6: // TelephonyManager.NETWORK_TYPE_EVDO_A
		case 8: // TelephonyManager.NETWORK_TYPE_HSDPA
		case 9: // TelephonyManager.NETWORK_TYPE_HSUPA
		case 10: // TelephonyManager.NETWORK_TYPE_HSPA
		case 12: // TelephonyManager.NETWORK_TYPE_EVDO_B
		case 14: // TelephonyManager.NETWORK_TYPE_EHRPD
		case 15: // TelephonyManager.NETWORK_TYPE_HSPAP
			networkTypeName = TYPE_3G;
			break;
		case 13: // TelephonyManager.NETWORK_TYPE_LTE
			networkTypeName = TYPE_4G;
			break;
		default:
			networkTypeName = TYPE_UNKNOWN;
		}
		return networkTypeName;
	}
}
