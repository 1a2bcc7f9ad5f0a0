/*
 * Deserializes a wallet-list JSON reply with Gson and records the outcome code that getType
 * returns.
 */
package com.teltatro.qbonsdk.solomo.trans;

import com.google.gson.Gson;
import com.teltatro.qbonsdk.solomo.data.WalletListResponse;

public class WalletParser extends ObjectParser{

	WalletListResponse response = new WalletListResponse();

	private int type = -1;

	@Override
	public void parse(String output) {
		try {
			response = new Gson().fromJson(output, WalletListResponse.class);
			// The status is compared with equals, so only lowercase "ok" counts as success. A
			// status of "OK" gives 1.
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
	public WalletListResponse getParserObject() {
		return response;
	}

	@Override
	public int getType() {
		return type;
	}
}
