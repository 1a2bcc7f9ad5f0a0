/*
 * Static helpers for unit conversion, rounding, deadline checks and date formatting.
 */
package com.teltatro.qbonsdk.util;

import android.content.Context;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TransUtil {

	public static float px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Also divides by 1.3. For example, 39 px at scaledDensity 3 gives 13 / 1.3 = 10.
		return (pxValue / fontScale / 1.3f);
	}

	public static String getRound(int x, double value)// 四捨五入至小數點後x位
	{
		BigDecimal rounded = BigDecimal.valueOf(value);
		// Uses half-up rounding: getRound(2, 2.345) returns "2.35".
		rounded = rounded.setScale(x, BigDecimal.ROUND_HALF_UP);
		return String.valueOf(rounded);
	}

	public static boolean isOutOfDate(long dateLine) {

		long currentTime = System.currentTimeMillis();

		// Division truncates toward zero, so the result becomes true only once a full second has
		// passed. For example, -999 ms gives 0, which returns false.
		long secondsLeft = (dateLine - currentTime) / 1000;

		if (secondsLeft < 0) {
			return true;
		}

		return false;
	}

	/**
	 * 毫秒轉日期字串
	 * 
	 * @param time
	 * @return
	 */
	public static String millionSecondToDateString(Long time) {
		Date date = new Date(time);
		// Uses the device's default time zone, with two spaces between the date and the time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss");
		
		return sdf.format(date);
	}

}
