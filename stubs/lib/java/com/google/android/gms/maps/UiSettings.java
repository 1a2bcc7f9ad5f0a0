// Stand-in for the Google Maps Android API (Play services) class com.google.android.gms.maps.UiSettings (Play services can't be had here).
package com.google.android.gms.maps;

/**
 * Which of the map's own controls show. Nothing is drawn, so the settings are only kept.
 */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
