// Stand-in for the Google Play services class com.google.android.gms.common.ConnectionResult (Play services can't be had here).
package com.google.android.gms.common;

/**
 * Status codes of a Play services availability check.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
