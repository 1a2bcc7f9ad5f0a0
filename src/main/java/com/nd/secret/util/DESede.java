package com.nd.secret.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple DES (DESede, ECB, PKCS5 padding) with a fixed key.
 */
public class DESede {

	private byte[]	key;

	/**
	 * @param key the key bytes; the first 24 are used when decrypting
	 */
	public DESede(byte[] key) {
		this.key = key;
	}

	/**
	 * Decrypts and reads the result as UTF-8 text.
	 * 
	 * @throws Exception when the key is shorter than 24 bytes or the data is not valid ciphertext
	 *             for it
	 */
	public String decryptStr(byte[] data) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESedeKeySpec(key)));
		return new String(cipher.doFinal(data), "UTF-8");
	}
}
