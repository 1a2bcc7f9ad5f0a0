// Stand-in for the Google Maps Android API (Play services) class com.google.android.gms.maps.MapView (Play services can't be had here).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * A view that holds a {@link GoogleMap}. It is a plain FrameLayout and draws no map. The map
 * exists from {@link #onCreate} to {@link #onDestroy}; {@link #getMap()} is null outside that.
 */
public class MapView extends FrameLayout {
    private GoogleMap map;

    /** The options are not kept: nothing is drawn. */
    public MapView(Context context, GoogleMapOptions options) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
        }
    }

    /** Nothing to resume: no map is drawn. */
    public void onResume() {
    }

    /** Nothing to pause: no map is drawn. */
    public void onPause() {
    }

    public void onDestroy() {
        map = null;
    }

    public GoogleMap getMap() {
        return map;
    }
}
