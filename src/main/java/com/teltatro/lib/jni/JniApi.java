/*
 * Loads the TeltatroNdk native library on first use of the class and routes object checksums to
 * its native method.
 */
package com.teltatro.lib.jni;

public class JniApi {

	static {
		System.loadLibrary("TeltatroNdk");// jni檔名
	}

	public static String getCheckSum(String str) {
		return "";
	}

	public static String getCheckSum(Object jsonObj) {
		return jniGetCheckSum(jsonObj);
	}

	private static native String jniGetCheckSum(String str);

	private static native String jniGetCheckSum(Object jsonObj);

}
