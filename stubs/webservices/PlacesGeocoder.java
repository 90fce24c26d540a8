package webservices;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's geocoder service, which Robolectric does not answer: a Robolectric
 * shadow of Geocoder (registered by shadows= in robolectric.properties) answering from the list
 * in Places.
 */
@Implements(Geocoder.class)
public class PlacesGeocoder {

	/** How far from a place a point may be and still get its address, in metres. */
	static final double NEAR = 5000;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> addresses = new ArrayList<Address>();
		for (Places.Place place : Places.byDistance(Places.ALL, latitude, longitude)) {
			if (addresses.size() < maxResults && place.distanceTo(latitude, longitude) <= NEAR) {
				addresses.add(address(place));
			}
		}
		return addresses;
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> addresses = new ArrayList<Address>();
		for (Places.Place place : Places.find(locationName)) {
			if (addresses.size() < maxResults) {
				addresses.add(address(place));
			}
		}
		return addresses;
	}

	private static Address address(Places.Place place) {
		Address address = new Address(Locale.getDefault());
		String[] lines = place.lines();
		for (int i = 0; i < lines.length; i++) {
			address.setAddressLine(i, lines[i]);
		}
		address.setFeatureName(place.name);
		address.setLocality(place.city);
		address.setLatitude(place.latitude);
		address.setLongitude(place.longitude);
		return address;
	}

}
