// Stand-in for the Google Maps Android API (Play services) class com.google.android.gms.maps.model.BitmapDescriptorFactory (Play services can't be had here).
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
