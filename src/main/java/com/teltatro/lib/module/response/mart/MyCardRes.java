/*
 * Adapter that parses a MyCard balance body and sets Correct only when the HTTP code is 200 and
 * the body's status is "success".
 */
package com.teltatro.lib.module.response.mart;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.AbsResAdapter;

import java.lang.reflect.Type;

import org.apache.http.HttpStatus;

public class MyCardRes extends AbsResAdapter<MyCardJson>{

    private MyCardJson response;

    @Override
    protected void parse(String res) {

        // Created first and kept when Gson returns null, as it does for an empty body, so getData
        // is non-null once parse has run.
        response = new MyCardJson();

        try {

            Gson gson = new Gson();

            Type type = new TypeToken<MyCardJson>(){}.getType();

            MyCardJson parsed = gson.fromJson(res, type);
            if(parsed != null) response = parsed;

            // For example, 202 with "success" still gives Fail, and an empty MyCardJson has status
            // "" and also gives Fail. An exception from Gson skips this line and leaves the status
            // unchanged.
            if(getHttpCode()==HttpStatus.SC_OK && response.isSuccess()) setStatus(HrHttpStatus.Correct);
            else setStatus(HrHttpStatus.Fail);
            
        } catch (Exception e) {}

    }

    @Override
    public MyCardJson getData() { return response; }

}
