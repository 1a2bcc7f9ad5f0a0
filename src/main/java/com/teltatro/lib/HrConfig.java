/*
 * Holds SDK-wide settings: fixed version and debug constants, plus an environment and a simulation
 * host name that any caller can change at run time, affecting every later reader.
 */
package com.teltatro.lib;

/**
 * 定義SDK全域變數參數
 * 
 * 
 */
public class HrConfig {

	/** SDK版本 */
	public static final String SDK_VERSION = "1.8";

	/** SDK版本 */
	public static final int SDK_INT = 18;

	/** 環境 */
	public static SdkEnv SDK_ENV = SdkEnv.Formal;

	/** 會否開啟除錯模式 */
	public static final boolean SDK_DEBUG = false;

	/** 模擬環境網址 */
	private static String HOSTNAME_SIM = "";

	/**
	 * 啟動模擬環境網址
	 * 
	 * @param hostsName
	 */
	public static void setSimHostIp(String hostsName) {
		// Stored as given with no check; empty until set.
		HrConfig.HOSTNAME_SIM = hostsName;
	}
	
	/**
	 * 取得模擬網址
	 * @return
	 */
	public static String getSimHostIp(){
		return HrConfig.HOSTNAME_SIM;
	}
	
	/**
	 * 設定環境
	 * 
	 * @param env
	 */
	public static void setSdkEnv(SdkEnv env) {
		HrConfig.SDK_ENV = env;
	}

	/**
	 * SDK_ENV starts as Formal.
	 */
	public enum SdkEnv {
		Test,
		ClientPlatform, 
		Formal
	}
	
	public enum PaymentPoingDescVisiableType{
		/** 支援點數付款並顯示功能說明*/
		Show,
		/** 支援點數付款不顯示功能說明*/
		Enable,
		/** 不支援點數付款*/
		Disable;
	}
	
	public final static boolean SHOW_PAYMENT_POINT_DESC = false;
}
