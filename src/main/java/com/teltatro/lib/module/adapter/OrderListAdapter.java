/*
 * Decodes an order list response into an OrderListResult by reading OrderListResultJson with Gson
 * and handing the content of its data section to the result; an unsuccessful flag sets Fail, and
 * decode errors set ParseError.
 */
package com.teltatro.lib.module.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.mart.trading.OrderListResultJson;
import com.teltatro.lib.module.result.OrderListResult;
import com.teltatro.lib.utils.HrDebug;

import java.lang.reflect.Type;

public class OrderListAdapter extends ResParserAdapter<OrderListResult> {
    @Override
    protected Type getType() {
        return new TypeToken<OrderListResultJson>() {
        }.getType();
    }

    @Override
    public void parse(String jsonRes) {
        Gson gson = new Gson();
        try {
            OrderListResultJson pojo = gson.fromJson(jsonRes, getType());

            // Success is decided by the JSON's own isSuccess flag rather than by comparing a
            // status string; on failure the server message is stored as is, even when null.
            if (pojo.isSuccess()) {
                OrderListResult result = new OrderListResult();
                // A response marked successful but lacking data throws NullPointerException here,
                // which the second catch reports as ParseError.
                result.addOrderList(pojo.getData().getContent());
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
}
