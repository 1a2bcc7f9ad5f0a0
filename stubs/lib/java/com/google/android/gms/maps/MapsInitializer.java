// Stand-in for the Google Maps Android API (Play services) class com.google.android.gms.maps.MapsInitializer (Play services can't be had here).
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Readies the map classes before use. The stand-in maps need nothing readied.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
