// Stand-in for the Google Maps Android API (Play services) class com.google.android.gms.maps.model.BitmapDescriptor (Play services can't be had here).
package com.google.android.gms.maps.model;

/**
 * An image for a marker, here a drawable resource id. Nothing is drawn, so it is only kept.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
