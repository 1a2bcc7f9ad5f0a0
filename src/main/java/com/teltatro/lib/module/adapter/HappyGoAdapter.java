/*
 * Parses a balance response that may arrive wrapped in an HTML pre tag, and on a success status
 * builds a TradingResult from the balance amount and deposit. Failures set Fail with the server
 * message or a fixed text, and parse errors set ParseError and log through Android's Log.
 */
package com.teltatro.lib.module.adapter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.mart.SurplusData;
import com.teltatro.lib.module.response.mart.trading.HappyGoBillDataJson;
import com.teltatro.lib.module.result.TradingResult;
import com.teltatro.lib.utils.HrDebug;

import java.lang.reflect.Type;

public class HappyGoAdapter extends ResParserAdapter<TradingResult> {

	@Override
	protected Type getType() {
		return new TypeToken<HappyGoBillDataJson>() {
		}.getType();
	}

	@Override
	public void parse(String json) {
		try {
			Gson gson = new Gson();
			// Strip the HTML <pre> wrapper around the JSON body
			String temp = json.replace(
					"<pre style=\"word-wrap: break-word; white-space: pre-wrap;\">",
					"");
			// Only that exact opening tag is removed while every </pre> goes, so the styled
			// wrapper around {...} leaves {...} but a plain <pre> stays in the text.
			temp = temp.replace("</pre>", "");
			HappyGoBillDataJson obj = gson.fromJson(temp, getType());
			// obj is null for a body Gson maps to null, so getStatus() then throws and ends as
			// ParseError.
			if (obj.getStatus() != null
					&& obj.getStatus().equalsIgnoreCase("success")) {
				TradingResult tradingResult = new TradingResult();
				// A success without data or balance changes neither status nor data, leaving
				// whatever was set before.
				if (obj.getData() != null
						&& obj.getData().getBalance() != null) {
					SurplusData balance = obj.getData().getBalance();
					tradingResult.setAmount(balance.getAmount())
							.setDeposit(balance.getDeposit())
							.setOrderSn(tradingResult.getOrderSn());
					setStatus(HrHttpStatus.Correct);
					setData(tradingResult);
				}
			} else {
				setStatus(HrHttpStatus.Fail);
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
			Log.e("Json Parse Error", Log.getStackTraceString(ex));
		} catch (Exception e) {
			setStatus(HrHttpStatus.ParseError);
			setMessage("Parse Error");
			Log.e("Parse Error", Log.getStackTraceString(e));
		}
	}

}
