/*
 * Reads integer action codes from a parsed URL's "act" and "sAct" parameters, falling back to
 * fixed defaults and logging when parsing fails.
 */
package com.belnevio.android.teltatro.data;

import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;

public class ServerAction {
	/**
	 * 获得act，无法解析时返回-1
	 */
	public static int getActionFromUrl(UrlParse urlParse) {
		int act = -1;
		try {
			String actString = urlParse.getValue("act");
			// A missing or non-numeric value throws here (null gives NumberFormatException), so
			// act stays -1.
			act = Integer.valueOf(actString);
		} catch (Exception e) {
			LogUtil.d("ServerAction", "无法解析act:" + urlParse);
		}
		return act;
	}
	/**
	 * 获得sAct，缺省为2
	 */
	public static int getSActFromUrl(UrlParse urlParse) {
		int act = 2;
		try {
			String actString = urlParse.getValue("sAct");
			// A null value skips parsing, so an absent sAct yields 2 without a log entry.
			if(actString!=null)act = Integer.valueOf(actString);
		} catch (Exception e) {
			LogUtil.d("ServerAction", "无法解析sAct:" + urlParse);
		}
		return act;
	}
}
