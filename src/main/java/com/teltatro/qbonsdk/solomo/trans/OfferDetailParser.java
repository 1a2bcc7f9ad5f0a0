/*
 * Deserializes one offer with Gson, then reads its status through a separate BaseResponse view of
 * the same JSON to set the outcome code.
 */
package com.teltatro.qbonsdk.solomo.trans;

import com.google.gson.Gson;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;
import com.teltatro.qbonsdk.solomo.data.Offer;

public class OfferDetailParser extends ObjectParser{

	Offer response = new Offer();

	private int type = -1;

	@Override
	public void parse(String output) {
		try {
			response = new Gson().fromJson(output, Offer.class);
			// This local hides the field, so the Offer that getParserObject returns is the result
			// of the first parse.
			BaseResponse response = new Gson().fromJson(output, BaseResponse.class);
			
			if(response.getStatus().equals("ok")) {
				type = 0;
			}
			else {
				type = 1;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			type = 2;
		}
	}

	@Override
	public Offer getParserObject() {
		return response;
	}

	@Override
	public int getType() {
		return type;
	}
}
