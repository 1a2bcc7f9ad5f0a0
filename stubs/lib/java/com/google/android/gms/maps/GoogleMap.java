// Stand-in for the Google Maps Android API (Play services) class com.google.android.gms.maps.GoogleMap (Play services can't be had here).
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map shown by a {@link MapView}. Nothing is drawn: the map keeps its markers and camera
 * position in memory. A camera move takes effect at once and is reported to the camera change
 * listener. A marker's info window (one at a time) is the adapter's view, or its title, put in the
 * map view; a tap on it is reported to the info window click listener.
 */
public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private final MapView view;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(MapView view) {
        this.view = view;
    }

    /** Kept only: there is no location layer to show. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Removes every marker and the info window. */
    public void clear() {
        markers.clear();
        showInfoWindow(null);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        return marker;
    }

    /** Moves the camera at once (there is nothing to animate) and tells the camera change listener. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /** For {@link Marker}: shows the marker's info window in place of any other; null hides it. */
    public void showInfoWindow(final Marker marker) {
        view.removeView(infoWindow);
        infoWindowMarker = marker;
        infoWindow = marker == null || infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (marker != null && infoWindow == null) {
            infoWindow = new TextView(view.getContext());
            ((TextView) infoWindow).setText(marker.getTitle());
        }
        if (infoWindow != null) {
            infoWindow.setOnClickListener(v -> {
                if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
            });
            view.addView(infoWindow);
        }
    }

    /** For {@link Marker}: the marker whose info window shows, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** Gives the views for a marker's info window. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }
}
