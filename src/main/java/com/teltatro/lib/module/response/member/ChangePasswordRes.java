package com.teltatro.lib.module.response.member;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.adapter.ResParserAdapter;
import com.teltatro.lib.module.config.HrHttpStatus;

import java.lang.reflect.Type;

public class ChangePasswordRes extends ResParserAdapter<ChangePasswordData> {

    private ChangePasswordData mResult = new ChangePasswordData();

    @Override
    public void parse(String data) {
        Gson gson = new Gson();
        // An empty body makes Gson return null here; the default object is then kept and no status
        // is set. Malformed JSON throws before the status below is set.
        ChangePasswordData parsed = gson.fromJson(data, getType());
        if (parsed == null) {
            return;
        }
        mResult = parsed;
        // Correct only means the body parsed; the server's own "status" stays inside the data.
        setStatus(HrHttpStatus.Correct);
    }

    @Override
    public ChangePasswordData getData() {
        return mResult;
    }

    @Override
    protected Type getType() {
        return new TypeToken<ChangePasswordData>() {
        }.getType();
    }
}
