/*
 * Builds a bodyless request with empty package name and version, calling setCheckSum before
 * setAuthToken.
 */
package com.teltatro.lib.module.request.mart;

import android.content.Context;

import com.teltatro.lib.module.request.AbsReqMartBase;

public class SurplusRequest extends AbsReqMartBase {

	public SurplusRequest(Context context) {
		super(context);
		setPackageName("");
		setAppVersion("");
	}

	@Override
	public void build() {
		setCheckSum(this);
		setAuthToken();
	}

	@Override
	public String getParaString() {
		return "";
	}
}
