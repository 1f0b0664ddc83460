/*
 * Subscribes in onResume and unsubscribes in onPause, so fixes arrive only while the fragment is
 * resumed. The inner listener forwards each fix to the subclass and ignores provider status
 * changes.
 */
package com.lantelio.zup.fragments;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Asks the device's LocationManager for location updates from every enabled provider while the
 * fragment is shown, and hands each fix to onLocationChanged.
 */
public abstract class EventsMapLocationManagerFragment extends BaseFragment {
	private static final String LOG_TAG = "EventsMapLocationManager";
	/**
	 * Each provider reports at most every 10 seconds, and only after a move of at least 100
	 * metres.
	 */
	private static final long MIN_TIME_MS = 10000;
	private static final float MIN_DISTANCE_M = 100;

	LocationManager locationManager;

	final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			EventsMapLocationManagerFragment.this.onLocationChanged(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public abstract void onLocationChanged(Location location);

	@Override
	public void onResume() {
		super.onResume();
		// Fetched again on every resume, from the activity the fragment is attached to at that
		// moment.
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : locationManager.getProviders(true)) {
				// The passive provider is skipped because it only relays fixes that other requests
				// produce.
				if (!provider.equals(LocationManager.PASSIVE_PROVIDER))
					locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
			}
		} catch (SecurityException e) {
			// Without the location permission the map goes on with the stored location.
			Log.d(LOG_TAG, "no location permission");
		}
	}

	@Override
	public void onPause() {
		// Null when onResume never ran. Removing this one listener stops its updates from every
		// provider it was registered with.
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
		super.onPause();
	}
}
