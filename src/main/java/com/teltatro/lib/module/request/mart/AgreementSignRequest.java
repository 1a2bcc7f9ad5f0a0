/*
 * Builds a request with empty package name and version and no parameters, calling setCheckSum
 * before setAuthToken when built.
 */
package com.teltatro.lib.module.request.mart;

import android.content.Context;

import com.teltatro.lib.module.request.AbsReqMartBase;

public class AgreementSignRequest extends AbsReqMartBase{
	public AgreementSignRequest(Context context)
	{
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
