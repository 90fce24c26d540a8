/*
 * Passes each location update, converted to a map point, to the search fragment given at
 * construction; status and provider changes are ignored.
 */
package com.galmeren.android.taxiguide.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.galmeren.android.taxiguide.fragments.SearchFragment;
import com.galmeren.android.taxiguide.util.GeolocationUtility;

/**
 * Hands each location fix to the search page as its origin.
 */
public class CustomLocationListener implements LocationListener {

	/**
	 * Every fix received while this listener is registered goes to this fragment.
	 */
	private final SearchFragment fragment;

	public CustomLocationListener(SearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLocationChanged(Location location) {
		fragment.setOriginExternal(GeolocationUtility.locationToPoint(location));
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
