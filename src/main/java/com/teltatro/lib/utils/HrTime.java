package com.teltatro.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class HrTime {
	/** format: yyyy/MM/dd */
	private static final String FORMAT1 = "yyyy/MM/dd";
	/** format: yyyyMMddhhmm */
	private static final String FORMAT2 = "yyyyMMddhhmm";
	/** format: yyyy/MM/dd HH:mm */
	private static final String FORMAT3 = "yyyy/MM/dd HH:mm";
	/** format: yyyy-MM-dd */
	private static final String FORMAT_DATE = "yyyy-MM-dd";
	/** format: yyyy-MM-dd'T'HH:mm:ss.SSS */
	private static final String FORMAT_ISOT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	/** format: HH:mm:ss */
	private static final String FORMAT_TIME = "HH:mm:ss";
	/** format: yyyy-MM-dd'T'HH:mm:ssZZZZZ */
	private static final String FORMAT_ISOK = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

	public static final int EXPIRED_DATE_BASE = 20;
	public static final int EXPIRED_AUTH_RANGE = 12;
	public static final int EXPIRED_DATE_RANGE = 8;

	private static long serverTimeShift = 0;

	public static int random(int range) {
		return (int) Math.round(Math.random() * range);
	}

	/**
	 * Get current datetime with @FORMAT2
	 * 
	 * @return String with @FORMAT2
	 */
	public static String getDateTimeToMin() {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT2);
		String date = sdf.format(new Date());
		return date;
	}
	
	public static String getDateTimeToMinByUtc(boolean isSyncWithServer){
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT2);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String date;
		if(isSyncWithServer&&serverTimeShift!=0){
			date = sdf.format(new Date(new Date().getTime()-serverTimeShift));
		}else{
			date = sdf.format(new Date());	
		}
		return date;
	}

	/**
	 * Convert datetime from @FORMAT3 to FORMAT_DATE
	 * 
	 * @param time
	 *            String input with @FORMAT3
	 * @return String with FORMAT_DATE
	 * @throws ParseException
	 */
	public static String getDateFromDateTimeFormat(String time)
			throws ParseException {

		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT3);

		Date date = sdf.parse(time);

		SimpleDateFormat sdf2 = new SimpleDateFormat(FORMAT_DATE);
		return sdf2.format(date);
	}

	/**
	 * Convert datetime from @FORMAT3 to FORMAT_TIME
	 * 
	 * @param time
	 *            String input with @FORMAT3
	 * @return String with FORMAT_TIME
	 * @throws ParseException
	 */
	public static String getTimeFromDateTimeFormat(String time)
			throws ParseException {

		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT3);

		Date date = sdf.parse(time);

		SimpleDateFormat sdf2 = new SimpleDateFormat(FORMAT_TIME);
		return sdf2.format(date);
	}

	/**
	 * Convert datetime from @FORMAT_ISOT (parsed as GMT) to @FORMAT3
	 * 
	 * @throws ParseException
	 */
	public static String getDateTimeByIsoDateTimeFormat(String time)
			throws ParseException {

		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_ISOT);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = sdf.parse(time);

		SimpleDateFormat sdf2 = new SimpleDateFormat(FORMAT3);
		return sdf2.format(date);
	}

	/**
	 * Get now with @FORMAT3
	 * 
	 * @return String with @FORMAT3
	 */
	public static String getNow() {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT3);
		String date = sdf.format(new Date());
		return date;
	}

	/**
	 * Convert datetime from @FORMAT_ISOK to @FORMAT2 in GMT
	 * 
	 * @throws ParseException
	 */
	public static String convertServerTimeToMinUtc(String datetime)
			throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_ISOK);
		Date date = sdf.parse(datetime);
		sdf = new SimpleDateFormat(FORMAT2);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(date);
	}

	/**
	 * Checks whether the date lies before now moved back by amount units of field.
	 * 
	 * @param date
	 *            Date to check
	 * @param field
	 *            Calendar field, e.g. Calendar.DATE, Calendar.MINUTE
	 * @param amount
	 * @return True is expired, false is not expired
	 */
	public static boolean isExpired(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(field, -amount);
		Date now = c.getTime();

		return now.after(date);
	}

	public static boolean isExpiredByDate(Date date) {
		return isExpired(date, Calendar.DATE, 0);
	}

	/**
	 * Date string with @FORMAT1; unparsable input counts as expired
	 */
	public static boolean isExpiredByDate(String ds, int range) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT1);

		boolean isExpired = true;
		try {
			isExpired = isExpired(sdf.parse(ds), Calendar.DATE, range);
		} catch (ParseException ex) {
			HrDebug.e(ex);
		}

		return isExpired;
	}

	public static boolean isExpiredByDate(String ds) {
		return isExpiredByDate(ds, 0);
	}

	/**
	 * Datetime string with @FORMAT3; unparsable input counts as expired
	 */
	public static boolean isExpiredByMinute(String ds, int range) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT3);

		boolean isExpired = true;
		try {
			isExpired = isExpired(sdf.parse(ds), Calendar.MINUTE, range);
		} catch (ParseException ex) {
			HrDebug.e(ex);
		}

		return isExpired;
	}

	public static Integer[] getExpiredYear() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		List<Integer> years = new ArrayList<Integer>();
		for (int i = year; i < (year + 15); i++) {
			years.add(i);
		}
		return years.toArray(new Integer[years.size()]);
	}

	public static String[] getExpiredYearLastTwo() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		List<String> years = new ArrayList<String>();
		for (int i = year; i < (year + 15); i++) {
			String ys = String.valueOf(i);
			ys = ys.substring(ys.length() - 2);
			years.add(ys);
		}
		return years.toArray(new String[years.size()]);
	}
	
	public static void caculateServerTimeShift(String serTime){
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_ISOK);
		try {
			Date date = sdf.parse(serTime);
			long curtime = new Date().getTime();
			serverTimeShift = curtime-date.getTime();
			HrDebug.i("CheckSum","caculateServerTimeShift:"+serverTimeShift);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
