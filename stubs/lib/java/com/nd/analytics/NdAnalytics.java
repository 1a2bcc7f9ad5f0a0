/*
 * Stand-in for the analytics SDK (com.nd.analytics), which can't be had. It sends nothing
 * anywhere: sessions and events are only written to the log.
 */
package com.nd.analytics;

import android.content.Context;
import android.util.Log;

public class NdAnalytics {

	private static final String TAG = "NdAnalytics";

	/**
	 * Opens a session for the screen now shown.
	 */
	public static void onStartSession(Context ctx) {
		Log.d(TAG, "start session " + ctx.getClass().getName());
	}

	/**
	 * Closes the session opened by onStartSession.
	 */
	public static void onStopSession(Context ctx) {
		Log.d(TAG, "stop session " + ctx.getClass().getName());
	}

	/**
	 * Records one user action. label may be null.
	 */
	public static void onEvent(Context ctx, int eventId, String label) {
		Log.d(TAG, "event " + eventId + (label == null ? "" : " " + label));
	}
}
