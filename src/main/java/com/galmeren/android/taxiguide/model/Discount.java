/*
 * Holds an immutable set of user fares tied to one company, the form in which DatabaseHelper saves
 * discounts and reads them back with the company joined in.
 */
package com.galmeren.android.taxiguide.model;

/**
 * The user's own fares with one company; a new discount has no id until it is saved.
 */
public class Discount {

	/**
	 * Zero for a discount not yet stored; saveDiscounts does not write it, and a discount read
	 * back carries its row's id.
	 */
	private final long id;
	private final String name;
	private final TaxiCompany company;
	private final double pricePerUnit;
	private final double enteringPrice;
	private final double waitingPrice;

	public Discount(String name, TaxiCompany company, double pricePerUnit, double enteringPrice,
			double waitingPrice) {
		// Id 0 marks the discount as unsaved.
		this(0, name, company, pricePerUnit, enteringPrice, waitingPrice);
	}

	public Discount(long id, String name, TaxiCompany company, double pricePerUnit, double enteringPrice,
			double waitingPrice) {
		this.id = id;
		this.name = name;
		this.company = company;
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

	public TaxiCompany getCompany() {
		return company;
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
