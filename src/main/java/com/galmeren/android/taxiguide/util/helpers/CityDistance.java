package com.galmeren.android.taxiguide.util.helpers;

public class CityDistance implements Comparable<CityDistance>{
	
	
	private String city;
	private float distance;

	public CityDistance(String city, float ditance){
		this.city = city;
		distance = ditance;
	}
	
	public String getCity(){
		return city;
	}

	@Override
	public int compareTo(CityDistance another) {
		// Sorts by ascending distance, so the nearest city comes first.
		return (another.distance > this.distance) ? -1 : 1;
	}
	
}
