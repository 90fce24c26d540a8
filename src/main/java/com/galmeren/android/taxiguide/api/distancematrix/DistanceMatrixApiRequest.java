/*
 * Describes a single origin-to-destination distance query and renders it as a Distance Matrix API
 * URL. toUrlString formats both points through GeolocationUtility.pointToLatLonString and takes
 * the language code from the locale. getApiResponseFactory supplies a fresh
 * DistanceMatrixApiResponseFactory to parse the reply. equals and hashCode compare all five fields
 * null-safely and agree with each other, so equal requests hash alike.
 */
package com.galmeren.android.taxiguide.api.distancematrix;

import com.galmeren.android.taxiguide.api.ApiRequest;
import com.galmeren.android.taxiguide.api.ApiResponseFactory;
import com.galmeren.android.taxiguide.util.GeolocationUtility;
import com.google.android.maps.GeoPoint;

import java.util.Locale;

public class DistanceMatrixApiRequest implements ApiRequest {
	
	/**
	 * Positional slots: 1 origin, 2 destination, 3 language code, 4 sensor flag.
	 */
	private final String DISTANCE_MATRIX_API_REQUEST = "http://maps.googleapis.com/maps/api/distancematrix/json" +
		"?origins=%1$s&destinations=%2$s&language=%3$s&sensor=%4$s";
	
	private final GeoPoint origin;
	private final GeoPoint destination;
	private final String region;
	private final Locale locale;
	private final boolean sensor;
	
	public DistanceMatrixApiRequest(GeoPoint origin, GeoPoint destination, String region, Locale locale, 
			boolean sensor) {
		this.origin = origin;
		this.destination = destination;
		this.region = region;
		this.locale = locale;
		this.sensor = sensor;
	}
	
	public GeoPoint getOrigin() {
		return origin;
	}
	
	public GeoPoint getDestination() {
		return destination;
	}
	
	public String getRegion() {
		return region;
	}
	
	public Locale getLocale() {
		return locale;
	}
	
	public boolean isSensor() {
		return sensor;
	}

	@Override
	public String toUrlString() {
		// The language slot receives locale.getLanguage(), e.g. "en" for en_US. Locale must be
		// non-null here, although equals and hashCode accept null fields.
		return String.format(DISTANCE_MATRIX_API_REQUEST, GeolocationUtility.pointToLatLonString(origin), 
				GeolocationUtility.pointToLatLonString(destination), locale.getLanguage(), sensor);
	}

	@Override
	public ApiResponseFactory getApiResponseFactory() {
		return new DistanceMatrixApiResponseFactory();
	}
	
	@Override
	public int hashCode() {
		// Standard 31-multiplier combination: null fields add 0, and sensor adds 1231 or 1237, the
		// same values Boolean.hashCode uses.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((destination == null) ? 0 : destination.hashCode());
		result = prime * result + ((locale == null) ? 0 : locale.hashCode());
		result = prime * result + ((origin == null) ? 0 : origin.hashCode());
		result = prime * result + ((region == null) ? 0 : region.hashCode());
		result = prime * result + (sensor ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass is used rather than instanceof, so a subclass instance never equals a plain
		// DistanceMatrixApiRequest.
		if (getClass() != obj.getClass())
			return false;
		DistanceMatrixApiRequest other = (DistanceMatrixApiRequest) obj;
		// Each field pair matches when both are null or when this object's value equals the
		// other's; the first mismatch returns false.
		if (destination == null) {
			if (other.destination != null)
				return false;
		} else if (!destination.equals(other.destination))
			return false;
		if (locale == null) {
			if (other.locale != null)
				return false;
		} else if (!locale.equals(other.locale))
			return false;
		if (origin == null) {
			if (other.origin != null)
				return false;
		} else if (!origin.equals(other.origin))
			return false;
		if (region == null) {
			if (other.region != null)
				return false;
		} else if (!region.equals(other.region))
			return false;
		if (sensor != other.sensor)
			return false;
		return true;
	}
	
}
