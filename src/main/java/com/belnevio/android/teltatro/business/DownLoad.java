/*
 * Decrypts a Base64 string with the DESede class, using a key given in hex. Decoding and
 * decryption failures are caught and return null, but the key is parsed before the try block.
 */
package com.belnevio.android.teltatro.business;

import com.belnevio.android.teltatro.util.code.Base64;
import com.nd.secret.util.DESede;
import com.nd.secret.util.Hex;

public class DownLoad {
    
    /**
     * 解密方法
     * @param source 加密的字符串
     * @param keyValue 密钥
     * @return 解密结果，失败时为 null
     */
    public static String decode(String source, String keyValue) {
        byte[] key = Hex.hex2byte(keyValue);
        DESede Des = new DESede(key);
        String decodeUrl = null;
        try {
            decodeUrl = Des.decryptStr(Base64.decode(source));
        } catch (Exception e) {
            e.printStackTrace();
            decodeUrl = null;
        }
        return decodeUrl;
    }
    

}
