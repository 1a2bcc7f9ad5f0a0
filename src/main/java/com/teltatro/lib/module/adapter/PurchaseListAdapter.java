/*
 * Decodes a purchase list response into a PurchaseListResult, adding the content of the data
 * section from PurchaseListResultJson through addOrderList. A response flagged unsuccessful sets
 * Fail with its message, and decode errors set ParseError.
 */
package com.teltatro.lib.module.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.mart.trading.PurchaseListResultJson;
import com.teltatro.lib.module.result.PurchaseListResult;
import com.teltatro.lib.utils.HrDebug;

import java.lang.reflect.Type;

public class PurchaseListAdapter extends ResParserAdapter<PurchaseListResult> {

    @Override
    protected Type getType() {
        return new TypeToken<PurchaseListResultJson>() {
        }.getType();
    }

    @Override
    public void parse(String jsonRes) {
        Gson gson = new Gson();
        try {
            PurchaseListResultJson pojo = gson.fromJson(jsonRes, getType());

            // When isSuccess is true the data section must be present; a missing one throws
            // NullPointerException, which the last catch reports as PARSE_ERR.
            if (pojo.isSuccess()) {
                PurchaseListResult result = new PurchaseListResult();
                result.addOrderList(pojo.getData().getContent());
                setData(result);
            } else {
                setStatus(HrHttpStatus.Fail);
                setMessage(pojo.getMessage());
                HrDebug.i(getMessage() + ":" + jsonRes);
            }
        } catch (JsonParseException je) {
            // Gson reports malformed JSON as JsonParseException or a subclass of it, and this
            // branch keeps that case apart from other errors through the JSON_ERR message.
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
}
