/*
 * Pairs a city name with a float distance and orders pairs by ascending distance, so a priority
 * queue's head is the nearest city.
 */
package com.galmeren.android.taxiguide.util.helpers;

public class CityDistance implements Comparable<CityDistance>{
	
	
	private String city;
	private float distance;

	public CityDistance(String city, float distance){
		this.city = city;
		this.distance = distance;
	}
	
	public String getCity(){
		return city;
	}

	@Override
	public int compareTo(CityDistance another) {
		// Never returns 0: equal distances give 1 whichever side is compared.
		return (another.distance > this.distance) ? -1 : 1;
	}
	
}
