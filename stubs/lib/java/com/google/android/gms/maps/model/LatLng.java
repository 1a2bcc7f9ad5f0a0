// Stand-in for the Google Maps Android API (Play services) class com.google.android.gms.maps.model.LatLng (Play services can't be had here).
package com.google.android.gms.maps.model;

/**
 * A point on the map in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
