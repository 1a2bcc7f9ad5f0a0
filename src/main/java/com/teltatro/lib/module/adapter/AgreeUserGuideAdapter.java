/*
 * Parses an agreement-signing response body into AgreementSign with Gson and stores it as the
 * data. On success the status is left as it was; any failure marks it ParseError with a message.
 */
package com.teltatro.lib.module.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.mart.AgreementSign;
import com.teltatro.lib.utils.HrDebug;

import java.lang.reflect.Type;

public class AgreeUserGuideAdapter extends ResParserAdapter<AgreementSign> {

    @Override
    protected Type getType() {
        return new TypeToken<AgreementSign>() {
        }.getType();
    }

    @Override
    public void parse(String json) {
        Gson gson = new Gson();
        try {
            AgreementSign obj = gson.fromJson(json, getType());
            setData(obj);
            HrDebug.i(json);
        } catch (JsonParseException ex) {
            setStatus(HrHttpStatus.ParseError);
            setMessage("Json Parse Error");
            HrDebug.e(getMessage() + ":" + json);
            HrDebug.w(ex);
        } catch (Exception e) {
            setStatus(HrHttpStatus.ParseError);
            setMessage("Parse Error");
            HrDebug.e(getMessage() + ":" + json);
            HrDebug.w(e);
        }
    }
}
