/*
 * Builds a request carrying an item name and amount as body fields, with auth token, checksum and
 * Encode content type. It can also render the same data as a form-style query string.
 */
package com.teltatro.lib.module.request.mart;

import android.content.Context;

import com.teltatro.lib.module.options.ContentType;
import com.teltatro.lib.module.request.AbsReqMartBase;

public class HappyGoRequest extends AbsReqMartBase {

	private static final String NAME = "ItemName";
	private static final String AMOUNT = "Amount";

	private String mName = "";
	private int mAmount = 0;

	public HappyGoRequest(Context context, String itemName, int amount, String appPackageName, String appVersion) {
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
		// The int is converted and concatenated first, e.g. amount 100 and name "Gem" give
		// "100Gem".
		return mAmount + mName;
	}

	public String getPostPara() {
		// Values are appended as given, so a name containing '&' or '=' lands in the string
		// unchanged.
		String data = "Package=" + getPackageName()
				+ "&Version=" + getAppVersion()
				+ "&Amount=" + mAmount
				+ "&ItemName=" + mName;
		return data;
	}
}
