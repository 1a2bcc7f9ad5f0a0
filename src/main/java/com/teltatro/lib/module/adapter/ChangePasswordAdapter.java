/*
 * Turns a password-change response into ChangePasswordData, choosing by HTTP status whether the
 * body is read at all.
 */
package com.teltatro.lib.module.adapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.member.ChangePasswordData;

import java.lang.reflect.Type;

public class ChangePasswordAdapter extends ResParserAdapter<ChangePasswordData> {

    private ChangePasswordData mResult;

    @Override
    public void build(int httpCode, String json) {
        // Example: 200 stores an empty ChangePasswordData and ignores the body, 302 keeps the raw
        // body as the message, and 500 or -1 parses the body with Gson, whose errors propagate
        // because parse catches nothing.
        setHttpStatus(httpCode);
        if (getStatus().equals(HrHttpStatus.MovedUrl)) {
            setMessage(json);
        } else {
            if (getStatus().equals(HrHttpStatus.Correct)) {
                mResult = new ChangePasswordData();
                setData(mResult);
            } else {
                parse(json);
            }
        }
    }

    @Override
    protected Type getType() {
        return new TypeToken<ChangePasswordData>() {
        }.getType();
    }

    @Override
    public void parse(String json) {
        Gson gson = new Gson();
        mResult = gson.fromJson(json, getType());
        setData(mResult);
    }
}
