package com.teltatro.lib.module.result;

/**
 * The signed-in member's user id and mart access token. Empty strings mean no valid login.
 */
public class MemberResult {

    private final String mUid;
    private final String mToken;

    public MemberResult(String uid, String token) {
        mUid = uid;
        mToken = token;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }
}
