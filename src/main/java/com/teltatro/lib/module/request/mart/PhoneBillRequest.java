/*
 * Builds a phone-bill request with item name and amount as body fields, then calls setCheckSum and
 * sets Encode content type. Same field keys as the HappyGo request.
 */
package com.teltatro.lib.module.request.mart;

import android.content.Context;

import com.teltatro.lib.module.options.ContentType;
import com.teltatro.lib.module.request.AbsReqMartBase;

public class PhoneBillRequest extends AbsReqMartBase {

	private static final String NAME = "ItemName";
	private static final String AMOUNT = "Amount";

	private String mName = "";
	private int mAmount = 0;

	public PhoneBillRequest(Context context, String itemName, int amount, String appPackageName, String appVersion) {
		super(context);
		setPackageName(appPackageName);
		setAppVersion(appVersion);
		mName = itemName;
		mAmount = amount;
	}

	@Override
	public void build() {
		setAuthToken();
		putBodyData(NAME, mName);
		putBodyData(AMOUNT, mAmount);
		setCheckSum(this);
		setContentType(ContentType.Encode);
	}

	@Override
	public String getParaString() {
		// Amount is converted and placed before the name, e.g. 30 and "Pack" give "30Pack".
		return mAmount + mName;
	}
}
