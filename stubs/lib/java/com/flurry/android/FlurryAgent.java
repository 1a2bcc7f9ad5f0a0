// Stand-in for the Flurry analytics class com.flurry.android.FlurryAgent (the Flurry SDK can't be had here).
package com.flurry.android;

import android.content.Context;

/**
 * Analytics sessions and events. Nothing is sent anywhere: there is no analytics service in this
 * build, so every call does nothing.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void logEvent(String eventId) {
    }

    public static void onEndSession(Context context) {
    }
}
