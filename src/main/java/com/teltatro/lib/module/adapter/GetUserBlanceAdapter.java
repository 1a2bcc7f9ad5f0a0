/*
 * Reads a balance body as Surplus, not as the TradingResult it exposes, then copies amount,
 * deposit and withdraw into a new TradingResult, with withdraw going to reimburse.
 */
package com.teltatro.lib.module.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.mart.Surplus;
import com.teltatro.lib.module.result.TradingResult;
import com.teltatro.lib.utils.HrDebug;

import java.lang.reflect.Type;

public class GetUserBlanceAdapter extends ResParserAdapter<TradingResult> {

    @Override
    protected Type getType() {
        return new TypeToken<Surplus>() {
        }.getType();
    }

    @Override
    public void parse(String json) {
        Gson gson = new Gson();

        try {
            // A body Gson maps to null makes obj.getAmount() throw, which the general catch
            // records as ParseError.
            Surplus obj = gson.fromJson(json, getType());
            TradingResult result = new TradingResult();
            result.setAmount(obj.getAmount()).setDeposit(obj.getDeposit()).setReimburse(obj.getWithdraw());
            // An amount of -1 sets Fail with "Get Fail", yet the result is still stored, so
            // getData is non-null on that path.
            if (result.getAmount() == -1) {
                setStatus(HrHttpStatus.Fail);
                setMessage("Get Fail");
            } else {
                setStatus(HrHttpStatus.Correct);
            }
            setData(result);
            HrDebug.i(json);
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
