/*
 * Static boolean flags, all false at class load; any caller can read and change the public ones
 * directly.
 */
package com.belnevio.android.teltatro.data;

public class PandaSpaceSetting {

	
	/**省流量模式是否开启*/
	private static boolean saveFlowMode = false;
	/**是否是WiFi网络可行*/
	private static boolean wiFiAvaiable = false;
	
	
	/**
	 * 显示主页
	 */
	public static boolean ShowMainActivity=false;
	
	/**
	 * 显示新版更新提示
	 */
	public static boolean ShowUpdateTips=false; 
}
