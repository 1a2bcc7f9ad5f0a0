// Stand-in for the Google Play services class com.google.android.gms.common.GooglePlayServicesUtil (Play services can't be had here).
package com.google.android.gms.common;

import android.content.Context;

/**
 * Checks for Play services on the device.
 */
public class GooglePlayServicesUtil {

    /** Always {@link ConnectionResult#SUCCESS}: the GCM stand-in beside this class is there. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
