// Stand-in for the Google Maps Android API (Play services) class com.google.android.gms.maps.model.Marker (Play services can't be had here).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker added to a map; its info window shows in the map's view.
 */
public final class Marker {
    private final String title;
    private final String snippet;
    private final GoogleMap map;

    /** Made by the map from the options it was given. */
    public Marker(MarkerOptions options, GoogleMap map) {
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.map = map;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** What a tap on the marker does: its info window shows. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) map.showInfoWindow(null);
    }
}
