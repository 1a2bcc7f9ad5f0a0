/*
 * Decodes a MyCardJson response into a TradingResult. Gson reads the flat body, and on a "success"
 * status its amount, deposit and withdraw values are copied into the result; otherwise the status
 * becomes Fail or ParseError with a message.
 */
package com.teltatro.lib.module.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.mart.MyCardJson;
import com.teltatro.lib.module.result.TradingResult;
import com.teltatro.lib.utils.HrDebug;

import java.lang.reflect.Type;

public class MyCardAdapter extends ResParserAdapter<TradingResult> {
    @Override
    protected Type getType() {
        return new TypeToken<MyCardJson>() {
        }.getType();
    }

    @Override
    public void parse(String jsonRes) {
        Gson gson = new Gson();
        try {
            MyCardJson pojo = gson.fromJson(jsonRes, getType());

            // Matches "success" in any case; a missing status is treated like a failure, not like
            // a parse error.
            if (pojo.getStatus() != null && pojo.getStatus().equalsIgnoreCase("success")) {
                // The result is built with chained setters, and withdraw from the JSON is stored
                // as reimburse.
                TradingResult result = new TradingResult();
                result
                        .setAmount(pojo.getAmount())
                        .setDeposit(pojo.getDeposit())
                        .setReimburse(pojo.getWithdraw());

                setStatus(HrHttpStatus.Correct);
                setData(result);
                HrDebug.i(jsonRes);
            } else {
                setStatus(HrHttpStatus.Fail);
                if (pojo.getMessage() != null) {
                    setMessage(pojo.getMessage());

                } else {
                    setMessage(UNKONW_ERR);
                }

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
