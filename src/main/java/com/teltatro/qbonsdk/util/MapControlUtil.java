/*
 * Wraps a MapView and its GoogleMap for offer pins. initMap must run first: it forwards onCreate,
 * loads the pin icon and obtains the map, and most later methods quietly do nothing while the map
 * is null. The host forwards pause, resume and destroy so the my-location layer follows the
 * lifecycle. addStoreMarker and setStoreMarker turn offers into markers through add, and record
 * each marker in the markers list and each marker's Offer in markerMap so info-window handlers can
 * look the offer up.
 */
package com.teltatro.qbonsdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.debug.Hlog;
import com.teltatro.qbonsdk.solomo.SolomoUtil;
import com.teltatro.qbonsdk.solomo.data.Offer;

import java.util.ArrayList;
import java.util.HashMap;

public class MapControlUtil { 
	MapView mapView;
	private GoogleMap map;
	/**
	 * Created lazily by add, emptied by clearAllMarkers and set to null by onDestroy; a later add
	 * creates it again.
	 */
	private ArrayList<Marker> markers;
	ArrayList<MarkerOptions> allOpts=new ArrayList<MarkerOptions>();
	/**
	 * Links each marker placed by addStoreMarker to its Offer. getAllOfferResponse returns this
	 * same map object, so callers see later puts and clears.
	 */
	HashMap<Marker, Offer> markerMap=new HashMap<Marker, Offer>();
	/**
	 * Pin icon used for every store marker; null until initMap loads it and again after onDestroy.
	 */
	private BitmapDescriptor bitmapDescripttor=null;
	Context activity;
	public MapControlUtil(Context activity,MapView mapView){
		this.mapView=mapView;
		this.activity=activity;
	}
	
	/**
	 * Returns false when no map was obtained, including when an exception was thrown before the
	 * map was assigned; such exceptions are printed, not rethrown.
	 */
	public boolean initMap(Bundle savedInstanceState){
		boolean result=true;
        mapView.onCreate(savedInstanceState);
        try {
            MapsInitializer.initialize(activity);
        	bitmapDescripttor = BitmapDescriptorFactory.fromResource(R.drawable.qbon_btn_map_pin);
        	map = mapView.getMap();
        	// The my-location layer is turned on only when fine location permission is held and
        	// GPS hardware is present; onResume uses the same test.
        	if(SolomoUtil.isPermissionExist(activity, Manifest.permission.ACCESS_FINE_LOCATION)
    				&& SolomoUtil.isHardwareExist(activity, PackageManager.FEATURE_LOCATION_GPS)){
        		mapView.getMap().setMyLocationEnabled(true);
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        if(map==null){
        	result=false;
        }
        return result;
	}
	
	
	public void disableUiSetting(){
		if(map!=null){
			map.getUiSettings().setMyLocationButtonEnabled(false);
			map.getUiSettings().setZoomControlsEnabled(false);
		}
	}
	
	/**
	 * Turns the my-location layer off while paused; any exception, such as a NullPointerException
	 * when there is no map, is printed and ignored.
	 */
	public void onPause(){
		try {
			Hlog.v("map pause");
			mapView.onPause();
			map.setMyLocationEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onResume(){
		try {
			mapView.onResume();
			if(SolomoUtil.isPermissionExist(activity, Manifest.permission.ACCESS_FINE_LOCATION)
					&& SolomoUtil.isHardwareExist(activity, PackageManager.FEATURE_LOCATION_GPS)){
				map.setMyLocationEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears map state before mapView.onDestroy. Afterwards map, mapView and markers are null, so
	 * the map-guarded methods become no-ops.
	 */
	public void onDestroy(){
		bitmapDescripttor=null;

		if(mapView!=null){
			Hlog.v("map des1");
			// The test reads mapView.getMap(), but the calls below act on the stored map field.
			if(mapView.getMap()!=null){
				Hlog.v("map des2");
				map.setMyLocationEnabled(false);
				map.clear();
				map=null;
			}
			mapView.removeAllViews();
			mapView.onDestroy();
			mapView=null;
		}
		markers=null;
	}
	
	/**
	 * Animates to the point at a fixed zoom of 14 and does nothing when there is no map.
	 */
	public void cameraFocusOnLocation(double lat, double lng) {
		if(map!=null){
			CameraPosition camPosition = new CameraPosition.Builder()
	        .target(new LatLng(lat, lng))
	        .zoom(14)
	        .build();
			map.animateCamera(CameraUpdateFactory.newCameraPosition(camPosition)); 
		}
	}
	
	public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter windowAdapter){
		if(map!=null){
			map.setInfoWindowAdapter(windowAdapter);
		}
	}
	
	public void setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener clickListener){
		if(map!=null){
			map.setOnInfoWindowClickListener(clickListener);
		}
	}
	
	public void setOnCameraChangeListener(GoogleMap.OnCameraChangeListener changeListener){
		if(map!=null){
			map.setOnCameraChangeListener(changeListener);
		}
	}
	
	/**
	 * Null before a successful initMap and after onDestroy.
	 */
	public CameraPosition getCameraPosition(){
		return map==null?null:map.getCameraPosition();
	}
	
	public HashMap<Marker, Offer> getAllOfferResponse(){
		return markerMap;
	}
	
	/**
	 * Appends without removing existing markers. Each offer becomes a pin with its offer name as
	 * title and location display as snippet. An offer whose marker could not be added, because
	 * there is no map, is not put in markerMap.
	 */
	public void addStoreMarker(ArrayList<Offer> offers) {
		allOpts = new ArrayList<MarkerOptions>();
		Marker marker;
		for (Offer response : offers) {
			MarkerOptions opts = new MarkerOptions();
			opts.position(new LatLng(response.getLatitude(), response.getLongitude()));
			opts.icon(bitmapDescripttor);
			opts.title(response.getOfferName());
			opts.snippet(response.getLocationDisplay());
			marker = add(opts, null);
			if (marker != null) {
				markerMap.put(marker, response);
			}
		}
	}
	
	/**
	 * Full replace: clears the map and the tracked markers, then the offer lookup, and then adds
	 * the new offers.
	 */
	public void setStoreMarker(ArrayList<Offer> offers){
		clearAllMarkers();
		markerMap.clear();
		addStoreMarker(offers);
	}
	
	
	/**
	 * Returns null and skips the callback when there is no map. Otherwise the marker is tracked
	 * before the callback sees it.
	 */
	public Marker add(MarkerOptions opts, MarkerAdd callback) {
		Marker marker = null;
		if (map == null) {
			return null;
		}
		marker = map.addMarker(opts);
		if (markers == null) {
			markers = new ArrayList<Marker>();
		}
		markers.add(marker);
		if (callback != null) {
			callback.markerAdded(map,marker);
		}
		return marker;
	}

	
	/**
	 * map.clear removes everything drawn on the map, not only the tracked markers. markerMap is
	 * left alone, so setStoreMarker clears it separately.
	 */
	public void clearAllMarkers(){
		if(map!=null){
			map.clear();
			if(markers!=null){
				markers.clear();
			}
		}
	}
	
	/**
	 * Hook that lets a caller of add act on each marker right after it is placed.
	 */
	public interface  MarkerAdd{
		public void markerAdded(GoogleMap map,Marker item);
	}
}
