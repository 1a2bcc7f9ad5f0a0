package com.teltatro.lib.module.adapter;

import com.teltatro.lib.module.config.HrHttpStatus;

import java.lang.reflect.Type;

public class FbLoginAdapter extends ResParserAdapter<Boolean> {

    @Override
    protected Type getType() {
        return null;
    }

    @Override
    public void parse(String json) {
    }

    /**
     * True for every status except NonAgreeUserGuide, including failures.
     */
    public boolean isAgreeUserGuide() {
        return (!getStatus().equals(HrHttpStatus.NonAgreeUserGuide)) ? true : false;
    }

}
