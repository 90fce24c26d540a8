/*
 * Holds one company's immutable fares and contact data as DatabaseHelper reads them from the
 * companies table.
 */
package com.galmeren.android.taxiguide.model;

/**
 * A taxi company of one city with its fares: price per km, entering price and waiting price.
 */
public class TaxiCompany {

	private final long id;
	private final String name;
	/**
	 * The phone number as stored; the companies page dials it when its phone icon is pressed.
	 */
	private final String number;
	private final String city;
	/**
	 * Price per km, as in the class description; Discount keeps its own value under the same name.
	 */
	private final double pricePerUnit;
	private final double enteringPrice;
	private final double waitingPrice;

	public TaxiCompany(long id, String name, String number, String city, double pricePerUnit,
			double enteringPrice, double waitingPrice) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.city = city;
		this.pricePerUnit = pricePerUnit;
		this.enteringPrice = enteringPrice;
		this.waitingPrice = waitingPrice;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getCity() {
		return city;
	}

	public double getPricePerUnit() {
		return pricePerUnit;
	}

	public double getEnteringPrice() {
		return enteringPrice;
	}

	public double getWaitingPrice() {
		return waitingPrice;
	}

}
