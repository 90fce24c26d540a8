package com.galmeren.android.taxiguide.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.galmeren.android.taxiguide.util.helpers.CityDistance;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.StringTokenizer;

/***
 * Helper utility class providing useful geolocation conversions.
 */
public class GeolocationUtility {
	
	// init private constructor
	private GeolocationUtility() {}
	
	// Location of pre-defined point - city of Prague, CZ
	public static final double PRAGUE_LATITUDE = 50.075538;  
	public static final double PRAGUE_LONGITUDE = 14.437800;
	// Location of pre-defined point - city of Brno, CZ
	public static final double BRNO_LATITUDE = 49.195060;
	public static final double BRNO_LONGITUDE = 16.606837;
	// Location of pre-defined point - city of Bratislava, SK
	public static final double BRATISLAVA_LATITUDE = 48.146238;
	public static final double BRATISLAVA_LONGITUDE = 17.107261;
	
	public static final double OSTRAVA_LATITUDE = 49.820577;
	public static final double OSTRAVA_LONGITUDE = 18.264443;
	
	public static final double OLOMOUC_LATITUDE = 49.593334;
	public static final double OLOMOUC_LONGITUDE = 17.252842;
	
	public static final double PLZEN_LATITUDE = 49.739282;
	public static final double PLZEN_LONGITUDE = 13.377751;
	
	// pre-defined GeoPoint for Prague
	public static final GeoPoint PRAGUE_GEOPOINT = createPoint(PRAGUE_LATITUDE, PRAGUE_LONGITUDE);
	// pre-defined GeoPoint for Brno
	public static final GeoPoint BRNO_GEOPOINT = createPoint(BRNO_LATITUDE, BRNO_LONGITUDE);
	// pre-defined GeoPoint for Bratislava
	public static final GeoPoint BRATISLAVA_GEOPOINT = createPoint(BRATISLAVA_LATITUDE, BRATISLAVA_LONGITUDE);
	// Pre-defined Location point for Prague
	public static final Location PRAGUE_LOCATION = createLocation(PRAGUE_LATITUDE, PRAGUE_LONGITUDE);
	// pre-defined Location for Brno
	public static final Location BRNO_LOCATION = createLocation(BRNO_LATITUDE,BRNO_LONGITUDE);
	// pre-defined Location for Bratislava
	public static final Location BRATISLAVA_LOCATION = createLocation(BRATISLAVA_LATITUDE,BRATISLAVA_LONGITUDE);
	// Pre-defined Location for Ostrava
	public static final Location OSTRAVA_LOCATION = createLocation(OSTRAVA_LATITUDE, OSTRAVA_LONGITUDE);
	// Pre-defined Location for Olomouc
	public static final Location OLOMOUC_LOCATION = createLocation(OLOMOUC_LATITUDE, OLOMOUC_LONGITUDE);
	// Pre-defined Location for Plzen
	public static final Location PLZEN_LOCATION = createLocation(PLZEN_LATITUDE, PLZEN_LONGITUDE);
	/**
	 * GeoPoint to address (a String).
	 * @param point GeoPoint representing location in space
	 * @param context current Application context
	 * @param locale initial Locale
	 * @return address of the location; empty String in case of failure
	 */
	public static String pointToAddressString(GeoPoint point, Context context, Locale locale){
		if(point == null) return "";
		
		StringBuilder bld= new StringBuilder();
		
		Geocoder coder = new Geocoder(context, locale);
		try {
			// Dividing the E6 integers by 1E6 turns microdegrees back into degrees, for example
			// 50075538 becomes 50.075538. Only the best match is requested.
			List<Address> addresses = coder.getFromLocation(point.getLatitudeE6() / 1E6, 
					point.getLongitudeE6() / 1E6, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				// Join all the address lines, up to and including the max line index, separated by
				// spaces.
				int addressLines = address.getMaxAddressLineIndex() + 1;
				for (int l = 0; l < addressLines - 1; l++) {
					bld.append(address.getAddressLine(l)).append(" ");
				}
				bld.append(address.getAddressLine(addressLines - 1));
			}
		} catch (IOException e) {
			// Geocoder I/O failures are only logged. The caller gets whatever was built so far, an
			// empty string if nothing was.
			e.printStackTrace();
		}
		
		return bld.toString();
	}
	
	/**
	 * GeoPoint to Address.
	 * @param point GeoPoint representing location in space
	 * @param context current Application context
	 * @param locale initial Locale
	 * @return Address object representing the address of the location
	 */
	public static Address pointToAddress(GeoPoint point, Context context, Locale locale){
		if(point == null) return null;
		
		Address address = null;
		
		Geocoder coder = new Geocoder(context, locale);
		
		try {
			List<Address> addresses = coder.getFromLocation(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1);
			if (addresses != null && !addresses.isEmpty()) {
				address = addresses.get(0);
			}
		} catch (IOException e) {
			// A geocoder failure and a null or empty result all return null.
			e.printStackTrace();
		}
		
		return address;
	}
	
	/***
	 * Converts a geographical address to a geopoint.
	 * @param addressString the geographic name/address
	 * @param context current Application context
	 * @param locale initial Locale
	 * @return GeoPoint representing latitude and longditude of the location name input; null in case of non-recognizable address
	 */
	public static GeoPoint locationStringToPoint(String addressString, Context context, Locale locale){
		if(addressString == null || addressString == "") return null;
		
		GeoPoint point = null;
		double lat, lon;
		// Only the first match is used, so ambiguous names resolve to whatever the geocoder ranks
		// first.
		int maxResults = 1;
		
		try{
			Geocoder coder = new Geocoder(context, locale);
			List<Address> addresses = coder.getFromLocationName(addressString, maxResults);

			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			lat = addresses.get(0).getLatitude();
			lon = addresses.get(0).getLongitude();
			point = createPoint(lat, lon);

		} catch (IllegalArgumentException e) {
			// no such address avaliable
		} catch (IOException e) {
			// no such address found
		}
				
		// Stays null when either exception was caught.
		return point;
	}
	
	/***
	 * Converts a geopoint to a coordinate string
	 * @param point GeoPoint representing location in space
	 * @return a string representing the coordinate string of a location
	 */
	public static String pointToLatLonString(GeoPoint point){
		if(point == null) return "";
		
		// Produces "latitude,longitude" in degrees, for example "50.075538,14.4378". This is the
		// format latLonStringToPoint reads back.
		return new StringBuilder(String.valueOf(point.getLatitudeE6()/1E6)).
				append(",").append(point.getLongitudeE6()/1E6).toString();
		
	}
	
	/**
	 * Converts a geographical coordinate string to a geopoint.
	 * @param latLon Coordinate string consisting of latitude and longitude separated by a comma
	 * @return GeoPoint representing latitude and longditude of the location name input or null in case of illegal coordinate string
	 */
	public static GeoPoint latLonStringToPoint(String latLon) {
		if(latLon == null || latLon == "" || latLon == ",") return null;
		GeoPoint point = null;
		double lat;
		double lon;
		
		StringTokenizer st = new StringTokenizer(latLon,",");
		
		try {
			if(st.hasMoreTokens()){
				lat =  Double.parseDouble(st.nextToken());
				
				if(st.hasMoreTokens()){
					lon =  Double.parseDouble(st.nextToken());
					
					// Only two tokens produce a point. StringTokenizer skips empty tokens, so ",14.4"
					// reads 14.4 as latitude and then returns null.
					point = new GeoPoint((int)(lat*1E6),(int)(lon*1E6));
				}
			}
		} catch (NumberFormatException e) {
			// a non-numeric part is an illegal coordinate string
			return null;
		}
		
		return point;
	}
	
	public static GeoPoint createPoint(double lat, double lon) {
		// The int cast truncates toward zero, so 50.075538 becomes 50075538 microdegrees.
		// Fractions below one microdegree are dropped.
		return new GeoPoint((int) (lat*1E6),(int) (lon*1E6));
	}
	
	public static GeoPoint locationToPoint(Location location){
		if(location==null) return null;
		return createPoint(location.getLatitude(),location.getLongitude());
	}
	
	public static Location pointToLocation(GeoPoint gp){
		if(gp==null) return null;
		// Converts microdegrees back to degrees before building the Location.
		return createLocation(gp.getLatitudeE6()/1E6, gp.getLongitudeE6()/1E6);
	}
	
	public static Location createLocation(double latitude, double longitude) {
		// Only latitude and longitude are set, and every other Location field keeps its default.
		Location loc = new Location("");
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		return loc;
	}
	
	public static String nearestCity(GeoPoint gp){
		Location myloc = pointToLocation(gp);
		
		if(myloc==null){
			// With no point to measure from, Prague is the default city.
			return "Praha";
		} else {
			PriorityQueue<CityDistance> q = new PriorityQueue<CityDistance>();
			
			// distanceTo gives metres, and only the relative order of the distances matters here.
			q.add(new CityDistance("Praha", myloc.distanceTo(GeolocationUtility.PRAGUE_LOCATION))); 
			q.add(new CityDistance("Brno", myloc.distanceTo(GeolocationUtility.BRNO_LOCATION)));     
			q.add(new CityDistance("Bratislava", myloc.distanceTo(GeolocationUtility.BRATISLAVA_LOCATION)));
			q.add(new CityDistance("Ostrava", myloc.distanceTo(GeolocationUtility.OSTRAVA_LOCATION)));
			q.add(new CityDistance("Olomouc", myloc.distanceTo(GeolocationUtility.OLOMOUC_LOCATION)));
			q.add(new CityDistance("Plzeň", myloc.distanceTo(GeolocationUtility.PLZEN_LOCATION)));
			
			// The queue head is the entry with the smallest distance, so this returns the closest
			// of the six listed cities. Six entries are always added before peek, so the head is
			// never null.
			return q.peek().getCity();
		}
		
	}
	 
}
