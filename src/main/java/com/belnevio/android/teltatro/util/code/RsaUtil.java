package com.belnevio.android.teltatro.util.code;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the server's public key (RSA/ECB/PKCS1Padding).
 */
public class RsaUtil {

    /**
     * The server's public key: Base64 of its X.509 (SubjectPublicKeyInfo) encoding. The Java system
     * property "teltatro.server.key" gives the key of the server the "teltatro.server" setting names.
     */
    private static final String PUBLIC_KEY = System.getProperty("teltatro.server.key", "YOUR_RSA_PUBLIC_KEY");

    /**
     * Encrypts the UTF-8 bytes of data with the public key.
     * 
     * @return the ciphertext as lower-case hex digits, fit to put in a URL as it is
     * @throws Exception when the key can't be read or the data is too long for it
     */
    public static String publicEncrypt(String data) throws Exception {
        byte[] keyBytes = Base64.decode(PUBLIC_KEY);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
