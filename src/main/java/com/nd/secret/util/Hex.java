package com.nd.secret.util;

/**
 * Hex text to bytes.
 */
public class Hex {

	/**
	 * Reads two hex digits (either case) per byte, e.g. "0aFF" gives {0x0a, (byte) 0xff}.
	 * 
	 * @throws IllegalArgumentException when the length is odd or a character is not a hex digit
	 */
	public static byte[] hex2byte(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length: " + hex.length());
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(i * 2), 16);
			int low = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not a hex digit at " + (i * 2));
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
