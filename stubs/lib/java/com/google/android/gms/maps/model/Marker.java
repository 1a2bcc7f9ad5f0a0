// Stand-in for the Google Maps Android API (Play services) class com.google.android.gms.maps.model.Marker (Play services can't be had here).
package com.google.android.gms.maps.model;

/**
 * A marker added to a map. Nothing is drawn, so its info window is never shown.
 */
public final class Marker {
    private final String title;
    private final String snippet;

    /** Made by the map from the options it was given. */
    public Marker(MarkerOptions options) {
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Always false: no info window is ever shown. */
    public boolean isInfoWindowShown() {
        return false;
    }

    /** Nothing to hide: no info window is ever shown. */
    public void hideInfoWindow() {
    }
}
