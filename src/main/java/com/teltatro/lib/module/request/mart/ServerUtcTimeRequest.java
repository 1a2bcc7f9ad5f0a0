/*
 * Builds a bodyless request that only attaches the auth token, with empty package name and
 * version.
 */
package com.teltatro.lib.module.request.mart;

import android.content.Context;

import com.teltatro.lib.module.request.AbsReqMartBase;

public class ServerUtcTimeRequest extends AbsReqMartBase{


	public ServerUtcTimeRequest(Context context) {
		super(context);
		setPackageName("");
		setAppVersion("");
	}

	@Override
	public void build() {
		setAuthToken();
	}

	@Override
	public String getParaString() {
		return "";
	}

}
