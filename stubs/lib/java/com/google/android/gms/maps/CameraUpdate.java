// Stand-in for the Google Maps Android API (Play services) class com.google.android.gms.maps.CameraUpdate (Play services can't be had here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move for {@link GoogleMap#animateCamera}: here always to a whole position.
 */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
