package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on: while enabled, listens to the location manager's
 * providers; keeps the last fix and runs the runOnFirstFix tasks when the first one comes.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {

	private final LocationManager locationManager;
	private final List<Runnable> firstFixTasks = new ArrayList<Runnable>();
	private GeoPoint myLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			locationManager.requestLocationUpdates(provider, 0, 0, this);
		}
		return !providers.isEmpty();
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	/**
	 * Runs the task now when there is a fix already, else on the first one.
	 */
	public boolean runOnFirstFix(Runnable task) {
		if (myLocation != null) {
			task.run();
		} else {
			firstFixTasks.add(task);
		}
		return true;
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		for (Runnable task : firstFixTasks) {
			task.run();
		}
		firstFixTasks.clear();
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

}
