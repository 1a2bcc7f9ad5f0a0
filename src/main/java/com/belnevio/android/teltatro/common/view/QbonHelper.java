/*
 * Keeps one lazily created helper whose openQbon opens an offer wall; the context must be an
 * Activity, as it is cast to one.
 */
package com.belnevio.android.teltatro.common.view;

import android.app.Activity;
import android.content.Context;

import com.teltatro.qbonsdk.Qbon;

public class QbonHelper {

	private static QbonHelper mInstance;
	
	private QbonHelper() {
		
	}
	
	public static QbonHelper getInstance() {
		if (mInstance == null) {
			mInstance = new QbonHelper();
		}
		return mInstance;
	}
	
	public void openQbon(Context ctx) {
		String applicationKey="YOUR_QBON_APPLICATION_KEY";
		Qbon qbon=new Qbon((Activity)ctx,true,applicationKey);
		qbon.openOfferWall();
	}
}
