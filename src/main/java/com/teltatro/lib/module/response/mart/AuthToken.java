/*
 * Token reply read by Gson: access token, type, expiry fields, user name, an "error" text and an
 * integer "Status". Success depends only on the error text being empty, and a status of 1 marks
 * the user guide as agreed.
 */
package com.teltatro.lib.module.response.mart;

import com.google.gson.annotations.SerializedName;

public class AuthToken {

    @SerializedName("access_token")
    private String mToken = "";
    private static final String RES_TOKEN = "access_token";

    @SerializedName("token_type")
    private String mType = "";
    private static final String RES_TYPE = "token_type";

    @SerializedName("expires_in")
    private String mExpiresIn = "";
    private static final String RES_EXP = "expires_in";

    @SerializedName(".issued")
    private String mIssued = "";
    private static final String RES_ISSUED = ".issued";

    @SerializedName(".expires")
    private String mExpTime = "";
    private static final String RES_EXP_TIME = ".expires";

    @SerializedName("error")
    private String mError = "";
    private static final String RES_ERROR = "error";

    @SerializedName("Status")
    private int mStatus = 0;
    private static final String RES_STATUS = "Status";

    @SerializedName("userName")
    private String mUserName = "";
    private static final String RES_USERNAME = "userName";

    public String getToken() { return mToken; }
    public String getUser() { return mUserName; }
    
    public String getError() { return mError; }

    private int getStatus() { return mStatus; }
    /**
     * True only for status 1; the default 0 and any other value give false.
     */
    public boolean isAgreeUserGuide() { return getStatus()==1; }

    /**
     * Any non-empty error counts as failure. A JSON null error also gives false, because
     * "".equals(null) is false.
     */
    public boolean isSuccess() { return "".equals(mError); }

}
