/*
 * Builds a header-only request from the app key and login token. build refuses an empty key or
 * token with an exception.
 */
package com.teltatro.lib.module.request.member;

import com.teltatro.lib.module.request.AbsReqMemberBase;

public class StatusRequest extends AbsReqMemberBase {
    public StatusRequest(String key, String token) {
        setKey(key);
        setToken(token);
    }

    @Override
    public boolean checkAuthData() {
        if ("".equals(getKey())) {
            throw new ExceptionInInitializerError("No Teltatro APPKEY");
        } else if ("".equals(getToken())) {
            throw new ExceptionInInitializerError("No Login Token");
        }
        return true;
    }

    @Override
    public void build() {
        if (checkAuthData()) {
            putHeaderData("Appkey", getKey());
            putHeaderData("AUTHORIZATION", getToken());
        }
    }
}
