package com.belnevio.android.teltatro.util.code;

/**
 * Time-stamped sign for web requests.
 */
public class WebEncryptUtil {

    /**
     * Takes the current time in seconds as the time stamp and appends to sign the MD5 of the
     * source followed by that time stamp.
     * 
     * @param source the text to sign
     * @param sign receives the sign (32 lower-case hex digits)
     * @return the time stamp, to be sent with the sign
     */
    public static long encrypt(String source, StringBuilder sign) {
        long ts = System.currentTimeMillis() / 1000;
        sign.append(MD5Util.encode(source + ts));
        return ts;
    }
}
