package com.teltatro.qbonsdk.util;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the UTF-8 bytes of key (16, 24 or 32 bytes). encrypttoStr gives
 * Base64 of a fresh 16-byte IV followed by the cipher text; decrypt takes that string back to the
 * plain bytes.
 */
public class Aes {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String CHARSET = "UTF-8";
	private static final int IV_LENGTH = 16;

	public static String encrypttoStr(String plainText, String key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plainText.getBytes(CHARSET));

		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static byte[] decrypt(String cipherText, String key) throws Exception {
		byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(key), new IvParameterSpec(Arrays.copyOfRange(in, 0, IV_LENGTH)));
		return cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
	}

	private static SecretKeySpec getKey(String key) throws Exception {
		return new SecretKeySpec(key.getBytes(CHARSET), "AES");
	}
}
