// Stand-in for the Google Maps Android API (Play services) class com.google.android.gms.maps.model.MarkerOptions (Play services can't be had here).
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like and where it goes. Nothing is drawn, so position and icon are only
 * kept.
 */
public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
