/*
 * Deserializes a trademark-wall JSON reply with Gson and records the outcome code that getType
 * returns.
 */
package com.teltatro.qbonsdk.solomo.trans;

import com.google.gson.Gson;
import com.teltatro.qbonsdk.solomo.data.TradeMarkWallResponse;

public class TradeMarkParser extends ObjectParser{

	TradeMarkWallResponse response = new TradeMarkWallResponse();

	private int type = -1;

	@Override
	public void parse(String output) {
		try {
			response = new Gson().fromJson(output, TradeMarkWallResponse.class);
			
			if(response.getStatus().equals("ok")) {
				type = 0;
			}
			else {
				type = 1;
			}
		}
		catch (Exception e) {
			// If fromJson itself threw, response still holds its earlier value, which starts as an
			// empty TradeMarkWallResponse.
			e.printStackTrace();
			type = 2;
		}
	}

	@Override
	public TradeMarkWallResponse getParserObject() {
		return response;
	}

	@Override
	public int getType() {
		return type;
	}
}
