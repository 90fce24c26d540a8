/*
 * Builds a Places autocomplete query URL for geocode predictions near a point and within a radius.
 * Both constructors store the input text already URL-encoded. toUrlString picks one of two format
 * templates, depending on whether a country restriction was given, and fills their positional
 * slots in order. getApiResponseFactory returns a fresh AutocompleteApiResponseFactory, which
 * turns the JSON reply into a list of place descriptions.
 */
package com.galmeren.android.taxiguide.api.autocomplete;

import com.galmeren.android.taxiguide.api.ApiRequest;
import com.galmeren.android.taxiguide.api.ApiResponseFactory;
import com.galmeren.android.taxiguide.util.GeolocationUtility;
import com.google.android.maps.GeoPoint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class AutocompleteApiRequest implements ApiRequest {
	
	/**
	 * Positional slots: 1 text, 2 lat/lon, 3 radius, 4 language, 5 sensor, 6 key.
	 */
	private final String AUTOCOMPLETE_API_REQUEST_WITHOUT_COUNTRY =
		"https://maps.googleapis.com/maps/api/place/autocomplete/json?input=%1$s&types=geocode" +
			"&location=%2$s&radius=%3$s&language=%4$s&sensor=%5$s&key=%6$s";
	
	/**
	 * Same as above with a components=country filter inserted as slot 4, which shifts language,
	 * sensor and key to slots 5 through 7.
	 */
	private final String AUTOCOMPLETE_API_REQUEST_WITH_COUNTRY =
		"https://maps.googleapis.com/maps/api/place/autocomplete/json?input=%1$s&types=geocode" +
			"&location=%2$s&radius=%3$s&components=country:%4$s&language=%5$s&sensor=%6$s&key=%7$s";
	
	private final String text;
	private final boolean sensor;
	private final GeoPoint location;
	private final long radius;
	private final String country;
	private final Locale language;
	private final String key;
	
	/**
	 * 
	 * @param text displayable string (address/location name)
	 */
	public AutocompleteApiRequest(String text, boolean sensor, GeoPoint location, long radius, String country, 
			Locale language, String key) {
		// The text is URL-encoded once, here, so getText returns the encoded form, e.g. "Main St"
		// gives "Main+St".
		this.text = textToApiText(text);
		this.sensor = sensor;
		this.location = location;
		this.radius = radius;
		this.country = country;
		this.language = language;
		this.key = key;
	}
	
	/**
	 * 
	 * @param text displayable string (address/location name)
	 */
	public AutocompleteApiRequest(String text, boolean sensor, GeoPoint location, long radius, Locale language, 
			String key) {
		this.text = textToApiText(text);
		this.sensor = sensor;
		this.location = location;
		this.radius = radius;
		// Null marks that no country was given, so toUrlString then uses the template without the
		// components filter.
		country = null;
		this.language = language;
		this.key = key;
	}
	
	private String textToApiText(String text) {
		try {
			// Every Java platform must support UTF-8, so the catch only converts a checked
			// exception into an unchecked one.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public String getText() {
		return text;
	}
	
	public boolean isSensor() {
		return sensor;
	}
	
	public GeoPoint getLocation() {
		return location;
	}

	public long getRadius() {
		return radius;
	}
	
	public String getCountry() {
		return country;
	}
	
	public Locale getLanguage() {
		return language;
	}

	@Override
	public String toUrlString() {
		// %s renders the Locale through toString, e.g. en_US, and the boolean as true or false;
		// radius prints as a plain integer.
		if (country == null) {
			return String.format(AUTOCOMPLETE_API_REQUEST_WITHOUT_COUNTRY, text, 
					GeolocationUtility.pointToLatLonString(location), radius, language, sensor, key);
		} else {
			return String.format(AUTOCOMPLETE_API_REQUEST_WITH_COUNTRY, text, 
					GeolocationUtility.pointToLatLonString(location), radius, country, language, sensor, key);
		}
	}

	@Override
	public ApiResponseFactory getApiResponseFactory() {
		return new AutocompleteApiResponseFactory();
	}
	
}
