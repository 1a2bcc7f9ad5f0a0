package com.belnevio.android.teltatro.util.content;

import com.belnevio.android.teltatro.util.code.DesUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * 字符串工具
 * 
 */
public class StringUtil {

	private static final long KB = 1024;
	private static final long MB = KB * 1024;
	private static final long GB = MB * 1024;

	/**
	 * 字符串是否为null或空串
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null转为空串
	 */
	public static String nullToString(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 转为int，不是数字时返回0
	 */
	public static int stringToInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 转为long，不是数字时返回0
	 */
	public static long stringToLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 超过len个字符时截断并加"..."，null返回空串
	 */
	public static String limitStr(String str, int len) {
		if (str == null) {
			return "";
		}
		if (str.length() <= len) {
			return str;
		}
		return str.substring(0, len) + "...";
	}

	/**
	 * 服务端大小文字转为字节数，如"12.5MB"、"300KB"、"1.2G"、"2048"(字节)。无法解析时返回0
	 */
	public static long parseKbOrMbToLong(String size) {
		if (isNullOrEmpty(size)) {
			return 0;
		}
		String s = size.trim().toUpperCase(Locale.ENGLISH);
		long unit = 1;
		if (s.endsWith("B")) {
			s = s.substring(0, s.length() - 1).trim();
		}
		if (s.endsWith("G")) {
			unit = GB;
		} else if (s.endsWith("M")) {
			unit = MB;
		} else if (s.endsWith("K")) {
			unit = KB;
		}
		if (unit != 1) {
			s = s.substring(0, s.length() - 1).trim();
		}
		try {
			return (long) (Double.parseDouble(s) * unit);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 字节数转为KB或MB文字，不足1MB用KB，digits为保留的小数位数，如(1572864, 1)为"1.5MB"
	 */
	public static String parseLongToKbOrMb(long size, int digits) {
		String unit;
		double value;
		if (size < MB) {
			value = (double) size / KB;
			unit = "KB";
		} else {
			value = (double) size / MB;
			unit = "MB";
		}
		BigDecimal decimal = BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP);
		return decimal.toPlainString() + unit;
	}

	/**
	 * 文件大小文字，保留两位小数，如"1.50MB"
	 */
	public static String formatFileSize(long size) {
		return parseLongToKbOrMb(size, 2);
	}

	/**
	 * 文件大小文字，保留一位小数，如"12.5MB"
	 */
	public static String formatSize(long size) {
		return parseLongToKbOrMb(size, 1);
	}

	/**
	 * 文件大小文字，取整，如"8MB"
	 */
	public static String formatSizeForInt(long size) {
		return parseLongToKbOrMb(size, 0);
	}

	/**
	 * DES加密，结果为十六进制串(可直接放入url)
	 */
	public static String desEncrypt(String str, String key) {
		return DesUtil.encodeHex(str, key);
	}

	/**
	 * 取首字符的拼音首字母(大写A-Z)。英文字母转大写，汉字按GB2312一级字库的拼音顺序取首字母，
	 * 其他字符返回"#"，null或空串也返回"#"
	 */
	public static String getPinYinFirstChar(String str) {
		String text = nullToString(str).trim();
		if (text.length() == 0) {
			return "#";
		}
		char c = text.charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(Character.toUpperCase(c));
		}
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length == 2) {
				// 区位码 = (区 * 100 + 位)
				int code = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
				if (code < PINYIN_END) {
					for (int i = PINYIN_CODES.length - 1; i >= 0; i--) {
						if (code >= PINYIN_CODES[i]) {
							return String.valueOf(PINYIN_LETTERS[i]);
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "#";
	}

	/**
	 * GB2312一级汉字(按拼音排序)中各首字母起始的区位码，与PINYIN_LETTERS对应
	 */
	private static final int[] PINYIN_CODES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594,
			2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925,
			5249 };
	private static final char[] PINYIN_LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J',
			'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };
	/** 一级汉字结束的区位码 */
	private static final int PINYIN_END = 5590;
}
