package com.belnevio.android.teltatro.util.content;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 * 
 */
public class DateUtil {

	/** 日期格式，如"2014-03-08" */
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	/** 日期时间格式，如"2014-03-08 21:05:09" */
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 格式化为日期"yyyy-MM-dd"，如"2014-03-08"
	 */
	public static String format(Date date) {
		return new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH).format(date);
	}

	/**
	 * 当前时间，格式"yyyyMMddHHmmss"(不含空格，可直接放入url)，如"20140308210509"
	 */
	public static String getDateFormateString() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
	}

	/**
	 * 按pattern解析，失败时返回null
	 */
	public static Date parseToDate(String str, String pattern) {
		if (str == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 按"yyyy-MM-dd HH:mm:ss"解析，失败时返回null
	 */
	public static Date parseToDate(String str) {
		return parseToDate(str, DATE_TIME_PATTERN);
	}

	/**
	 * 按"yyyy-MM-dd"解析，失败时返回null
	 */
	public static Date strToDate(String str) {
		return parseToDate(str, DATE_PATTERN);
	}
}
