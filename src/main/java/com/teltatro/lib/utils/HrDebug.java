/*
 * Static logging wrapper over android.util.Log that prints only while a global debug flag is on.
 * The flag starts off, so nothing is logged until setDebugMode(true) is called. Overloads without
 * a tag use the fixed TAG.
 */
package com.teltatro.lib.utils;

import android.util.Log;

public class HrDebug {
	private final static String TAG = "Teltatro Debug Message";
	private static boolean debugMode = false;

	public static void setDebugMode(boolean isDebug) {
		debugMode = isDebug;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void i(Object message) {
		i(TAG, message);
	}

	public static void i(String TAG, Object message) {
		// Appending "" turns a null message into the text "null" rather than passing null to Log.
		if (debugMode)
			Log.i(TAG, message + "");
	}

	public static void w(Object message) {
		w(TAG, message);
	}

	public static void w(String TAG, Object message) {
		if (debugMode)
			Log.w(TAG, message + "");
	}

	public static void e(Object message) {
		e(TAG, message);
	}

	public static void e(String TAG, Object message) {
		if (debugMode)
			Log.e(TAG, message + "");
	}

	public static void wtf(Object message) {
		wtf(TAG, message);
	}

	public static void wtf(String TAG, Object message) {
		if (debugMode)
			Log.wtf(TAG, message + "");
	}
}
