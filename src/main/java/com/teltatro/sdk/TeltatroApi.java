/*
 * Holds an HrClient obtained for the key given to the constructor and launches
 * TeltatroAuthActivity. The client's auth code is passed as an intent extra under HRKEY.
 */
package com.teltatro.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.teltatro.lib.HrClient;

public class TeltatroApi {
	private HrClient mClient;
	public HrClient getClient() {
		return mClient;
	}

	public static final String HRKEY = "app_key";
	public static final int REQUEST_CODE_OAUTH = 49098;

	/**
	 * An Activity context starts the screen for a result under REQUEST_CODE_OAUTH, delivered to
	 * that Activity's onActivityResult. Any other context needs FLAG_ACTIVITY_NEW_TASK to start an
	 * activity, and gets no result back.
	 */
	public void auth(Context ctx) {
		Intent intent = new Intent(ctx, TeltatroAuthActivity.class);
		intent.putExtra(HRKEY, getClient().getAuthCode());
		
		if ( ctx instanceof Activity ) {
			((Activity) ctx).startActivityForResult(intent, REQUEST_CODE_OAUTH);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
	}
	
	public TeltatroApi(String key) {
		mClient = HrClient.getInstance(key);
	}
}
