/*
 * Turns a deposit response body into the IpayDataJson held by the adapter. When no result status
 * has been set yet, it stops early; otherwise it decodes the JSON envelope with Gson and maps its
 * status text to Correct, Fail or ParseError, and each failure also stores a message.
 */
package com.teltatro.lib.module.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.mart.ipay.IpayDataJson;
import com.teltatro.lib.module.response.mart.ipay.IpayResultJson;
import com.teltatro.lib.utils.HrDebug;

import java.lang.reflect.Type;

public class IpayDepositAdapter extends ResParserAdapter<IpayDataJson> {
    @Override
    protected Type getType() {
        return new TypeToken<IpayResultJson>() {
        }.getType();
    }

    @Override
    public void parse(String jsonRes) {
        HrDebug.i("IpayDepositRes", jsonRes);

        // If the status is still Initial when parse runs, the call ends at Fail with a fixed
        // message and no decoding is tried.
        if (getStatus() == HrHttpStatus.Initial) {
            // network error or unknown error
            setStatus(HrHttpStatus.Fail);
            setMessage("未知網路錯誤，請至消費儲值中心確認此次交易結果!");

            return;
        }

        Gson gson = new Gson();
        try {
            IpayResultJson pojo = gson.fromJson(jsonRes, getType());
            // The status text must equal "success" ignoring case; a null or any other value goes
            // to Fail, keeping the server message or UNKONW_ERR.
            if (pojo.getStatus() != null && pojo.getStatus().equalsIgnoreCase("success")) {
                setStatus(HrHttpStatus.Correct);
                setData(pojo.getData());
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
            // Besides the JSON syntax errors caught above, this catches a NullPointerException
            // from an empty body, for which Gson returns null.
            setStatus(HrHttpStatus.ParseError);
            setMessage(PARSE_ERR);
            HrDebug.e(getMessage() + ":" + jsonRes);
            HrDebug.w(e);
        }
    }
}
