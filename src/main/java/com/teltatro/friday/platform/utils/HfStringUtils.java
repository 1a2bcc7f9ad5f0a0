package com.teltatro.friday.platform.utils;

/**
 * 專業版字串工具
 */
public class HfStringUtils {

	/**
	 * 判斷字串是否為空
	 * 
	 * @param str
	 * @return true 當字串為null、空字串或只含空白
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
