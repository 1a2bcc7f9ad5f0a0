/*
 * Parses an auth-token body into AuthToken and keeps it in its own field, which getData returns in
 * place of the base data. Both guide checks answer from the token only while the status is
 * NonAgreeUserGuide, and give false otherwise or when nothing was parsed.
 */
package com.teltatro.lib.module.adapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.mart.AuthToken;

import java.lang.reflect.Type;

public class AuthTokenAdapter extends ResParserAdapter<AuthToken> {

    private AuthToken mResponse;

    @Override
    protected Type getType() {
        return new com.google.gson.reflect.TypeToken<AuthToken>() {
        }.getType();
    }

    @Override
    public void parse(String json) {
        mResponse = new AuthToken();
        Gson gson = new Gson();
        // No exception handling here, so a malformed body throws out of parse to the caller.
        mResponse = gson.fromJson(json, getType());
    }

    public boolean isAgreeUserGuid() {
        if (mResponse != null && getStatus().equals(HrHttpStatus.NonAgreeUserGuide)) {
            return mResponse.isAgreeUserGuide();
        }
        return false;
    }

    public boolean isNeedToShowAgreeUserGuid() {
        if (mResponse != null) {
            if (getStatus().equals(HrHttpStatus.NonAgreeUserGuide)) {
                return !mResponse.isAgreeUserGuide();
            }
        }
        return false;
    }

    @Override
    public AuthToken getData() {
        return mResponse;
    }
}
