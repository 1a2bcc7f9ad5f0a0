/*
 * Picks a location provider, prefers GPS and falls back to the network provider, and then
 * registers listeners that record the first fix into SpInfo under "qbon_lat" and "qbon_lon" and
 * stop all updates. getLocation does not wait for a fix. It returns the newer of the two
 * last-known fixes, then the stored coordinates, then fixed default coordinates, so it never
 * returns null. initLocationProvider must be called before getLocation or stop, because it is the
 * only place that sets locationMgr.
 */
package com.teltatro.qbonsdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.teltatro.qbonsdk.debug.Hlog;
import com.teltatro.qbonsdk.solomo.SolomoUtil;

public class GpsManager {
	private String provider = "";
	private LocationManager locationMgr;
	private LocationListener gpsLocationListener;
	private LocationListener wifiLocationListener;
	private Context context;

	/**
	 * Both listeners are created up front so that stop can pass them to removeUpdates even before
	 * any update has been requested.
	 */
	public GpsManager() {
		setWifiLocationListener();
		setGpsLocationListener();
	}

	/**
	 * 優先順序 :gps > wifi
	 * 
	 * @param context
	 */
	public void initLocationProvider(Context context) {
		this.context = context;
		locationMgr = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Listeners from an earlier call are removed before new requests are made, so calling this
		// again does not double-register them.
		stop();

		boolean hasWifiEnable = locationMgr
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean hasGpsEnable = false;

		// GPS counts as enabled only when the device has GPS hardware and the fine-location
		// permission. Otherwise the GPS provider is never queried.
		if (SolomoUtil.isHardwareExist(context,
				PackageManager.FEATURE_LOCATION_GPS)
				&& SolomoUtil.isPermissionExist(context,
						Manifest.permission.ACCESS_FINE_LOCATION)) {
			hasGpsEnable = locationMgr
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}

		if (hasWifiEnable && hasGpsEnable) {
			provider = LocationManager.GPS_PROVIDER;
			Location lastLocation = locationMgr
					.getLastKnownLocation(provider);
			// With both providers on, provider falls back to network when GPS has no last fix, yet
			// updates are still requested from both. When neither provider qualifies, no updates
			// are requested and provider keeps its previous value.
			if (null == lastLocation) {
				provider = LocationManager.NETWORK_PROVIDER;
			}
			requestWifiLocationUpdate();
			requestGpsLocationUpdate();
		}
		if (hasGpsEnable && hasWifiEnable == false) {
			provider = LocationManager.GPS_PROVIDER;
			requestGpsLocationUpdate();
		}
		if (hasGpsEnable == false && hasWifiEnable
				&& (SolomoUtil.isPermissionExist(context,
						Manifest.permission.ACCESS_COARSE_LOCATION)
				|| SolomoUtil.isPermissionExist(context,
						Manifest.permission.ACCESS_FINE_LOCATION))) {
			provider = LocationManager.NETWORK_PROVIDER;
			requestWifiLocationUpdate();
		}
	}

	private void requestWifiLocationUpdate() {
		// Updates are limited to one every 10,000 ms and to moves of at least 5 meters.
		int minTime = 1000 * 10;
		int minDistance = 5;
		locationMgr.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, minTime, minDistance,
				wifiLocationListener);
	}

	private void requestGpsLocationUpdate() {
		int minTime = 1000 * 10;
		int minDistance = 5;
		locationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				minTime, minDistance, gpsLocationListener);
	}

	public Location getLocation() {
		boolean hasGps = true;
		// Without GPS hardware or the fine permission, the GPS fix is skipped and provider is
		// switched to network.
		if (!SolomoUtil.isHardwareExist(context,
				PackageManager.FEATURE_LOCATION_GPS)
				|| !SolomoUtil.isPermissionExist(context,
						Manifest.permission.ACCESS_FINE_LOCATION)) {
			hasGps = false;
			provider = LocationManager.NETWORK_PROVIDER;
		}

		Location lastGpsLoc = null;
		if (hasGps) {
			lastGpsLoc = locationMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		Location lastWifiLoc = null;
		if (SolomoUtil.isPermissionExist(context, Manifest.permission.ACCESS_COARSE_LOCATION)
				|| SolomoUtil.isPermissionExist(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
			lastWifiLoc = locationMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		Location lastLoc = null;
		if (lastWifiLoc != null) {
			// On equal timestamps the GPS fix wins. For example, a network fix at time 100 and a
			// GPS fix at time 100 give the GPS fix, while a network fix at 101 gives the network
			// fix.
			if (lastGpsLoc != null && lastWifiLoc.getTime() <= lastGpsLoc.getTime()) {
				lastLoc = lastGpsLoc;
			} else {
				lastLoc = lastWifiLoc;
			}
		} else if (lastGpsLoc != null) {
			lastLoc = lastGpsLoc;
		}

		if (lastLoc == null) {
			if (context != null) {
				// A missing or non-numeric stored value throws during parsing. The exception is
				// caught and lastLoc becomes null, so the fixed fallback below applies.
				try {
					SpInfo sp = new SpInfo(context);
					lastLoc = new Location("");
					lastLoc.setLatitude(Double.parseDouble(sp.getString("qbon_lat")));
					lastLoc.setLongitude(Double.parseDouble(sp.getString("qbon_lon")));
				} catch (Exception e) {
					lastLoc = null;
					e.printStackTrace();
				}
			}
		}
		if(lastLoc == null) {
			lastLoc = new Location("");
			lastLoc.setLatitude(25.0316667);
			lastLoc.setLongitude(121.5163889);
		}
		return lastLoc;
	}

	/**
	 * Builds its own LocationManager from the given context and does not touch the field, so it
	 * can be called before initLocationProvider.
	 */
	public boolean isOpen(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		boolean hasGps = false;

		if (SolomoUtil.isHardwareExist(context,
				PackageManager.FEATURE_LOCATION_GPS)
				&& SolomoUtil.isPermissionExist(context,
						Manifest.permission.ACCESS_FINE_LOCATION)) {
			hasGps = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}

		boolean hasNetWork = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (hasGps || hasNetWork) {
			return true;
		}
		return false;
	}

	private void setWifiLocationListener() {
		if (wifiLocationListener == null) {
			wifiLocationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					Hlog.v("Wifi Location::" + location.getLatitude() + "," + location.getLongitude());

					// Saves the fix and then stops both listeners, which makes a fix from either
					// provider end all further updates until initLocationProvider is called again.
					if (context != null && null != location) {
						SpInfo sp = new SpInfo(context);
						sp.putString("qbon_lat", String.valueOf(location.getLatitude()));
						sp.putString("qbon_lon", String.valueOf(location.getLongitude()));
						stop();
					}
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
					switch (status) {
					case LocationProvider.AVAILABLE:
						break;
					case LocationProvider.OUT_OF_SERVICE:
						break;
					case LocationProvider.TEMPORARILY_UNAVAILABLE:
						break;
					}
				}
			};
		}
	}

	private void setGpsLocationListener() {
		if (gpsLocationListener == null) {
			gpsLocationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					Hlog.v("Gps Location::"
							+ location.getLatitude() + ","
							+ location.getLongitude());

					if (context != null && null != location) {
						SpInfo sp = new SpInfo(context);
						sp.putString("qbon_lat", String.valueOf(location.getLatitude()));
						sp.putString("qbon_lon", String.valueOf(location.getLongitude()));
						stop();
					}
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
					switch (status) {
					case LocationProvider.AVAILABLE:
						break;
					case LocationProvider.OUT_OF_SERVICE:
						break;
					case LocationProvider.TEMPORARILY_UNAVAILABLE:
						break;
					}
				}
			};
		}
	}

	/**
	 * Depends on locationMgr being set by initLocationProvider.
	 */
	public void stop() {
		locationMgr.removeUpdates(gpsLocationListener);
		locationMgr.removeUpdates(wifiLocationListener);
	}
}
