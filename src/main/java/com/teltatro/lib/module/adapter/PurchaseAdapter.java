/*
 * Decodes a purchase response into a PurchaseResult. Gson reads PurchaseResultJson, and when its
 * success flag is set, the data section becomes the result's pay response; otherwise the status
 * becomes Fail with the server message, or ParseError when decoding throws.
 */
package com.teltatro.lib.module.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.mart.trading.PurchaseResultJson;
import com.teltatro.lib.module.result.PurchaseResult;
import com.teltatro.lib.utils.HrDebug;

import java.lang.reflect.Type;

public class PurchaseAdapter extends ResParserAdapter<PurchaseResult> {

    @Override
    public void parse(String jsonRes) {
        HrDebug.i("PurchaseRes", jsonRes);

        Gson gson = new Gson();
        try {
            PurchaseResultJson pojo = gson.fromJson(jsonRes, getType());
            // The success flag comes from the decoded body, not from the HTTP code; a null pojo
            // from an empty body throws here and ends in the generic catch.
            if (pojo.isSuccess()) {
                PurchaseResult result = new PurchaseResult();
                result.setPayRes(pojo.getData());
                setData(result);
            } else {
                setStatus(HrHttpStatus.Fail);
                setMessage(pojo.getMessage());
                HrDebug.i(getMessage() + ":" + jsonRes);
            }
        } catch (JsonParseException je) {
            setStatus(HrHttpStatus.ParseError);
            setMessage(JSON_ERR);
            HrDebug.e(getMessage() + ":" + jsonRes);
            HrDebug.w(je);
        } catch (Exception e) {
            setStatus(HrHttpStatus.ParseError);
            setMessage(PARSE_ERR);
            HrDebug.e(getMessage() + ":" + jsonRes);
            HrDebug.w(e);
        }
    }

    @Override
    protected Type getType() {
        // The anonymous TypeToken subclass keeps the full type for Gson, which parse uses at
        // decode time.
        return new TypeToken<PurchaseResultJson>() {
        }.getType();
    }

}
