// Stand-in for the Google Maps Android API (Play services) class com.google.android.gms.maps.GoogleMapOptions (Play services can't be had here).
package com.google.android.gms.maps;

/**
 * Options for a {@link MapView}. Nothing is drawn, so they are only kept.
 */
public final class GoogleMapOptions {
    private boolean zOrderOnTop;

    public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
        return this;
    }
}
