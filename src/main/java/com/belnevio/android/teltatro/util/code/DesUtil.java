package com.belnevio.android.teltatro.util.code;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) encryption of request signs. The key is the first 8 bytes of the key
 * string in UTF-8; the text is encrypted as UTF-8.
 */
public class DesUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * @return the ciphertext as Base64 text on one line (not URL-encoded)
     */
    public static String encode(String data, String key) {
        return android.util.Base64.encodeToString(encrypt(data, key), android.util.Base64.NO_WRAP);
    }

    /**
     * @return the ciphertext as lower-case hex digits
     */
    public static String encodeHex(String data, String key) {
        byte[] bytes = encrypt(data, key);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * @throws IllegalArgumentException when the key is shorter than 8 bytes
     */
    private static byte[] encrypt(String data, String key) {
        try {
            DESKeySpec keySpec = new DESKeySpec(key.getBytes(UTF8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(keySpec));
            return cipher.doFinal(data.getBytes(UTF8));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("DES encryption failed", e);
        }
    }
}
