/*
 * Pulls a refreshed Sso token string out of a RefreshSsoToken JSON body and stores it as the
 * adapter's data with status Correct.
 */
package com.teltatro.lib.module.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.member.RefreshSsoToken;
import com.teltatro.lib.utils.HrDebug;

import java.lang.reflect.Type;

public class SsoTokenParserAdapter extends ResParserAdapter<String> {

    @Override
    protected Type getType() {
        return new TypeToken<RefreshSsoToken>(){}.getType();
    }

    @Override
    public void parse(String response) {
        Gson gson = new Gson();
        try {
            // No status field is checked, so any body Gson can decode yields Correct, even when
            // the token is null.
            RefreshSsoToken pojo = gson.fromJson(response, getType());

            // Data is set before the status; an empty body leaves pojo null, the getter throws,
            // and the status becomes ParseError with PARSE_ERR.
            setData(pojo.getToken());
            setStatus(HrHttpStatus.Correct);
        } catch (JsonParseException je) {
            setStatus(HrHttpStatus.ParseError);
            setMessage(JSON_ERR);
            HrDebug.e(getMessage() + ":" + response);
            HrDebug.w(je);
        } catch (Exception e) {
            setStatus(HrHttpStatus.ParseError);
            setMessage(PARSE_ERR);
            HrDebug.e(getMessage() + ":" + response);
            HrDebug.w(e);
        }
    }
}
