/*
 * Text helpers. toSha256 hashes a string with SHA-256 and returns lowercase hex. encryptAcct and
 * decryptAcct reversibly mask a string by XOR with a fixed number, and HrPreferences uses them for
 * the account and name fields.
 */
package com.teltatro.lib.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HrEncrypt {
	/**
	 * 使用 SHA-256 雜湊, 回傳十六進位字串
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	public static String toSha256(String content)
			throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(content.getBytes());
		return byteToHex(digest.digest());
	}

	private static String byteToHex(byte[] b) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(0xff & b[i]);
			// Integer.toHexString drops leading zeros, so 0x0a becomes "a" and needs a '0' prefix
			// to keep two digits per byte.
			if (hex.length() == 1)
				hexString.append('0');
			hexString.append(hex);
		}
		return hexString.toString();

	}

	public static String encryptAcct(String s) {
		String enResult = "";
		if (s == null || s.trim().equals(""))
			return enResult;

		// The text's bytes are read as one signed big-endian integer, XORed with the seed and
		// written in base 32. decryptAcct parses base 32, XORs again and turns the bytes back into
		// text. Null or blank input gives "" in both.
		BigInteger baseN = new BigInteger(s.getBytes());
		BigInteger seed = new BigInteger("2561132567895429685");

		enResult = seed.xor(baseN).toString(32);

		return enResult;
	}

	public static String decryptAcct(String s) {
		String deResult = "";
		if (s == null || s.trim().equals(""))
			return deResult;

		BigInteger seed = new BigInteger("2561132567895429685");
		BigInteger baseN = new BigInteger(s, 32);

		BigInteger l = baseN.xor(seed);
		deResult = new String(l.toByteArray());

		return deResult;
	}
}
