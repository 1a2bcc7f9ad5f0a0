/*
 * Deserializes a member JSON reply into a Member with Gson and checks no status. If Gson throws,
 * the default empty Member is kept and the inherited type is set to 2.
 */
package com.teltatro.qbonsdk.solomo.trans;

import com.google.gson.Gson;
import com.teltatro.qbonsdk.solomo.data.Member;

public class MemberParser extends ObjectParser{

	Member response = new Member();

	@Override
	public void parse(String output) {
		try {
			response = new Gson().fromJson(output, Member.class);
		}
		catch (Exception e) {
			e.printStackTrace();
			type = 2;
		}
	}

	@Override
	public Member getParserObject() {
		return response;
	}
}
