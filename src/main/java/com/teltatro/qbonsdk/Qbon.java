package com.teltatro.qbonsdk;

import android.app.Activity;
import android.content.Intent;

import com.teltatro.qbonsdk.data.ParamsSetting;

/**
 * Entry point for a host app: new Qbon(activity, debug, appKey).openOfferWall().
 */
public class Qbon {

	/**
	 * Told when the SDK screens have all closed.
	 */
	public interface IQbonCloseListener {
		public void onClose();
	}

	/**
	 * Screen type QbonActivity reads from the int extra under the key "": 0 opens the landing
	 * page, which goes on to the offer wall.
	 */
	private static final int TYPE_OFFER_WALL = 0;

	private Activity activity;

	/**
	 * Keeps the debug flag and the application key in ParamsSetting, where every later request
	 * object reads them.
	 */
	public Qbon(Activity activity, boolean debug, String appKey) {
		this.activity = activity;
		ParamsSetting.isDebug = debug;
		ParamsSetting.applicationKey = appKey;
	}

	public void openOfferWall() {
		Intent intent = new Intent(activity, QbonActivity.class);
		intent.putExtra("", TYPE_OFFER_WALL);
		activity.startActivity(intent);
	}
}
