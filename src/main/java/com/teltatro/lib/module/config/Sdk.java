package com.teltatro.lib.module.config;

/**
 * SDK 版本號控制檔。
 *
 */
public class Sdk {
	
	/**
	 * SDK 版本
	 */
	public static String VERSION = "1";
	
	/**
	 * SDK 流水號
	 */
	public static int VERSION_CODE = 1;
}
