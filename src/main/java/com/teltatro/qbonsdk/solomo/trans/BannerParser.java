/*
 * Deserializes a banner-list JSON reply with Gson and records an outcome code, which callers read
 * through getType once parse has run.
 */
package com.teltatro.qbonsdk.solomo.trans;

import com.google.gson.Gson;
import com.teltatro.qbonsdk.solomo.data.BannerListResponse;

public class BannerParser extends ObjectParser{

	BannerListResponse response = new BannerListResponse();

	/**
	 * Hides the inherited field. It is -1 until parse runs, then 0 for status "ok", 1 for any
	 * other status, and 2 on an exception.
	 */
	private int type = -1;

	@Override
	public void parse(String output) {
		try {
			response = new Gson().fromJson(output, BannerListResponse.class);
			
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
	public BannerListResponse getParserObject() {
		return response;
	}

	@Override
	public int getType() {
		return type;
	}
}
