/*
 * Deserializes a profile JSON reply with Gson and sets the inherited type: 0 for status "ok", 1
 * otherwise, and 2 when Gson or the status check throws.
 */
package com.teltatro.qbonsdk.solomo.trans;

import com.google.gson.Gson;
import com.teltatro.qbonsdk.solomo.data.Profile;

public class ProfileParser extends ObjectParser{

	Profile response = new Profile();

	@Override
	public void parse(String output) {
		try {
			response = new Gson().fromJson(output, Profile.class);
			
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
	public Profile getParserObject() {
		return response;
	}
}
