package com.belnevio.android.teltatro.util.code;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class MD5Util {

    /**
     * @return the MD5 of the string's UTF-8 bytes
     */
    public static String encode(String str) {
        return DigestUtils.md5Hex(str);
    }

    /**
     * @return the MD5 of the file's content, or null when the file can't be read
     */
    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return DigestUtils.md5Hex(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @see #getFileMD5(File)
     */
    public static String getFileMD5(String path) {
        return getFileMD5(new File(path));
    }
}
