/*
 * Login result model: a status starting at "fail", a code, message, detail, a token string and a
 * Member, with setters that fill these without JSON.
 */
package com.teltatro.lib.module.response.member;

import com.google.gson.annotations.SerializedName;

public class FbLoginResult {
    public static final String STATUS = "status";
    public static final String CODE = "code";
    public static final String MESSAGE = "message";
    public static final String DETAIL = "detail";
    public static final String MEMBER = "member";
    public static final String TOKEN = "token";

    @SerializedName(STATUS)
    private String mStatus = "fail";
    @SerializedName(CODE)
    private String mCode = "";
    @SerializedName(MESSAGE)
    private String mMessage = "";
    @SerializedName(DETAIL)
    private String mDetail = "";
    @SerializedName(TOKEN)
    private String mToken = "";
    /**
     * There is no initializer, so getMember returns null until JSON or setMember supplies a
     * member.
     */
    @SerializedName(MEMBER)
    private Member mMember;

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getToken() {
        return mToken;
    }

    public Member getMember() {
        return mMember;
    }

    public void setMember(Member member) {
        mMember = member;
    }


    public String getMessage() {
        // Picks the message, then the detail, then the token string, then the code in parentheses,
        // else "". For example, an empty message and detail with token "t1" returns "t1" even when
        // a code is set.
        return (mMessage != null && !mMessage.equals("")) ? mMessage :
                (mDetail != null && !mDetail.equals("")) ? mDetail :
                        (mToken != null && !mToken.equals("")) ? mToken :
                                "" + ((mCode == null || mCode.equals("")) ? "" : "(" + mCode + ")");
    }
}
