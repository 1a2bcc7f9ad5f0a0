/*
 * Parses a login response into FbLoginResult after rewriting empty-string mobile, email and
 * platform fields as empty arrays. A non-empty server message is copied to the adapter; the status
 * changes only on failure, to ParseError.
 */
package com.teltatro.lib.module.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.member.FbLoginResult;
import com.teltatro.lib.utils.HrDebug;

import java.lang.reflect.Type;

public class FbTokenAdapter extends ResParserAdapter<FbLoginResult> {

    @Override
    protected Type getType() {
        return new TypeToken<FbLoginResult>() {
        }.getType();
    }

    @Override
    public void parse(String json) {
        Gson gson = new Gson();
        // tempJson starts as json so parsing still works when none of the three patterns appear.
        String tempJson = json;
        try {
            // Empty string values for these fields are turned into empty arrays before parsing
            String mobileObjectString = "\"mobile\":\"\"";
            String emailObjectString = "\"email\":\"\"";
            String platformObjectString = "\"platform\":\"\"";

            // Only the exact spacing matches: "mobile":"" becomes "mobile":[], but "mobile": ""
            // with a space passes through unchanged.
            if (json.contains(mobileObjectString)) {
                tempJson = json.replace(mobileObjectString, "\"mobile\"" + ":" + "[]");
            }
            if (tempJson.contains(emailObjectString)) {
                tempJson = tempJson.replace(emailObjectString, "\"email\"" + ":" + "[]");
            }
            if (tempJson.contains(platformObjectString)) {
                tempJson = tempJson.replace(platformObjectString, "\"platform\"" + ":" + "[]");
            }

            FbLoginResult obj = gson.fromJson(tempJson, getType());
            // An empty or missing message leaves the previous message in place.
            if (obj != null && obj.getMessage() != null && !obj.getMessage().equals("")) {
                setMessage(obj.getMessage());
            }
            setData(obj);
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
