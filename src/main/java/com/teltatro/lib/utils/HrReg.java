package com.teltatro.lib.utils;

import java.util.regex.Pattern;

/**
 * Input validation rules.
 */
public class HrReg {

    private static final Pattern CREDITCARD_NO = Pattern.compile("^[0-9]+$");

    /**
     * True when str is non-null and made only of the digits 0-9, e.g. "4938" but not "49a8", " 493"
     * or "". The length is the caller's rule (one card group holds four digits).
     */
    public static boolean isCreditcardNo(String str) {
        return str != null && CREDITCARD_NO.matcher(str).matches();
    }
}
