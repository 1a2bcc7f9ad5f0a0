/*
 * Decodes a response into a TradingResult using the same MyCardJson shape as MyCardAdapter. It
 * also offers a static check for whether a URL points back at the mart host.
 */
package com.teltatro.lib.module.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.api.mart.HrMartBase;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.mart.MyCardJson;
import com.teltatro.lib.module.result.TradingResult;
import com.teltatro.lib.utils.HrDebug;

import java.lang.reflect.Type;

public class PhoneBillAdapter extends ResParserAdapter<TradingResult> {

    /**
     * True only when the URL starts with HrMartBase.getHostNameExt(), compared case-sensitively; a
     * null URL throws NullPointerException.
     */
    public static final boolean isCallback(String url) {
        return url.startsWith(HrMartBase.getHostNameExt());
    }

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

            // Only a status text equal to "success" ignoring case yields Correct with amount,
            // deposit and withdraw copied in; withdraw lands in the result's reimburse field.
            if (pojo.getStatus() != null && pojo.getStatus().equalsIgnoreCase("success")) {
                TradingResult result = new TradingResult();
                result
                        .setAmount(pojo.getAmount())
                        .setDeposit(pojo.getDeposit())
                        .setReimburse(pojo.getWithdraw());

                setStatus(HrHttpStatus.Correct);
                setData(result);
                HrDebug.i(jsonRes);
            } else {
                // A failed status keeps the server message, falling back to UNKONW_ERR when the
                // body has none.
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
            // An empty body makes Gson return null, so the status read throws and this branch
            // reports PARSE_ERR.
            setStatus(HrHttpStatus.ParseError);
            setMessage(PARSE_ERR);
            HrDebug.e(getMessage() + ":" + jsonRes);
            HrDebug.w(e);
        }
    }
}
