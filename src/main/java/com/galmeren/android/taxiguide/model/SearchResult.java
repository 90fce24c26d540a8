package com.galmeren.android.taxiguide.model;

/**
 * The fare of one company or discount for a ride; results sort cheapest first.
 */
public class SearchResult implements Comparable<SearchResult> {

	private final double price;
	private final String phone;
	private final String name;

	public SearchResult(double price, String phone, String name) {
		this.price = price;
		this.phone = phone;
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(SearchResult another) {
		return Double.compare(price, another.price);
	}

}
