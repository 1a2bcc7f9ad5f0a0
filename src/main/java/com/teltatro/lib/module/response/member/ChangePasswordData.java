/*
 * Result of a change-password call holding status, code, message, detail and exception strings.
 * The status starts at "fail" until JSON or setStatus replaces it.
 */
package com.teltatro.lib.module.response.member;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordData {

    public static final String STATUS = "status";
    public static final String CODE = "code";
    public static final String MESSAGE = "message";
    public static final String DETAIL = "detail";
    public static final String EXCEPTION = "exception";

    @SerializedName(STATUS)
    private String mStatus = "fail";
    @SerializedName(CODE)
    private String mCode = "";
    @SerializedName(MESSAGE)
    private String mMessage = "";
    @SerializedName(DETAIL)
    private String mDetail = "";
    @SerializedName(EXCEPTION)
    private String mException = "";

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getMessage() {
        // Returns the first non-empty value of message, detail and exception. If all three are
        // empty it gives the code in parentheses, or "" when there is no code; for example, all
        // three empty with code "401" yields "(401)".
        return (mMessage != null && !mMessage.equals("")) ? mMessage :
                (mDetail != null && !mDetail.equals("")) ? mDetail :
                        (mException != null && !mException.equals("")) ? mException :
                                "" + ((mCode == null || mCode.equals("")) ? "" : "(" + mCode + ")");
    }
}
