/*
 * Deserializes only the shared status envelope with Gson and sets the inherited type from it.
 */
package com.teltatro.qbonsdk.solomo.trans;

import com.google.gson.Gson;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;

public class SolomoBaseParser extends ObjectParser{

	/**
	 * Stays null until a deserialization succeeds, unlike the default objects in the sibling
	 * parsers.
	 */
	BaseResponse response;

	@Override
	public void parse(String output) {
		try {
			response = new Gson().fromJson(output, BaseResponse.class);
			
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
	public BaseResponse getParserObject() {
		return response;
	}
}
