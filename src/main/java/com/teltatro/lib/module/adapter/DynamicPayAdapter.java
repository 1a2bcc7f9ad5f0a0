/*
 * Parses a payment response into a DynamicPayResJson wrapper, which it stores whole as the data.
 * The HTTP status must be set before parse: while it is still Initial the body is ignored and a
 * fixed failure message is set, otherwise the envelope's status field decides Correct or Fail.
 */
package com.teltatro.lib.module.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.mart.trading.DynamicPayResJson;
import com.teltatro.lib.utils.HrDebug;

import java.lang.reflect.Type;

public class DynamicPayAdapter<T> extends ResParserAdapter<DynamicPayResJson<T>> {

    private Type mType = null;

    public DynamicPayAdapter(Type type) {
        this.mType = type;
    }

    @Override
    protected Type getType() {
        if (mType == null) {
            mType = new TypeToken<DynamicPayResJson<T>>() {
            }.getType();
        }
        return mType;
    }

    @Override
    public void parse(String json) {
        // Only Initial blocks parsing, so after setHttpStatus(500) the body is still read and its
        // status replaces Fail, while setHttpStatus(-1) leaves Initial and ends here.
        if (getStatus() == HrHttpStatus.Initial) {
            setStatus(HrHttpStatus.Fail);
            setMessage("未知網路錯誤，請至消費儲值中心確認此次交易結果！");
        } else {
            Gson gson = new Gson();
            try {
                DynamicPayResJson<T> obj = gson.fromJson(json, getType());
                // Unlike DynamicListAdapter, a missing status is a failure here.
                if (obj.getStatus() != null && obj.getStatus().equalsIgnoreCase("success")) {
                    setStatus(HrHttpStatus.Correct);
                    setData(obj);
                    HrDebug.i(json);
                } else {
                    setStatus(HrHttpStatus.Fail);
                    // A null server message falls back to a fixed text, so this path never stores
                    // a null message.
                    if (obj.getMessage() != null) {
                        setMessage(obj.getMessage());
                    } else {
                        setMessage("Parse Unknown Error");
                    }
                    HrDebug.i(getMessage() + ":" + json);
                }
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
}
