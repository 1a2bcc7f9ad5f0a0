package com.nd.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.nd.push.constant.ConstantParam;

/**
 * Device values the push client sends.
 */
public class Util {

	/**
	 * @return the device IMEI, or "" when there is none or the app may not read it
	 */
	public static String getDeviceIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * The push channel token the server gave (ConstantParam.token) as the int the socket protocol
	 * carries.
	 * 
	 * @throws NumberFormatException when there is no token yet or it is not a number
	 */
	public static int getDeviceToken() {
		return Integer.parseInt(ConstantParam.token);
	}
}
