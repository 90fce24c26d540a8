/*
 * Binds taxi companies into rows of the companies layout, showing the name, three prices and a
 * shared currency label, with no click handling. Rows are inflated only when none is passed in for
 * reuse; the text views found are cached in a holder stored as the row tag and rebound from the
 * backing list on every call. The currency label comes from a string resource id that
 * setCurrencyResource must set before rows are drawn.
 */
package com.galmeren.android.taxiguide.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galmeren.android.taxiguide.R;
import com.galmeren.android.taxiguide.model.TaxiCompany;

import java.util.List;

public class CompaniesSpinnerAdapter extends ArrayAdapter<TaxiCompany> {
	private final Activity activity;
	private final List<TaxiCompany> taxiCompanies;
	/**
	 * String resource id used for every currency label; 0 until setCurrencyResource runs.
	 */
	private int currencyResource;

	public CompaniesSpinnerAdapter(Activity context, List<TaxiCompany> taxiCompanies) {
		super(context, R.layout.item_search_result, taxiCompanies);
		this.activity = context;
		this.taxiCompanies = taxiCompanies;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		TaxiCompanyQuoteView taxiCompanyView;
		// A recycled row brings its holder in the tag, which skips the view lookups.
		if (rowView == null) {
			LayoutInflater inflator = activity.getLayoutInflater();
			rowView = inflator.inflate(R.layout.item_companies, null);
			// configure view holder
			taxiCompanyView = new TaxiCompanyQuoteView();
			taxiCompanyView.company = (TextView) rowView
					.findViewById(R.id.companies_name);
			taxiCompanyView.pricePerUnit = (TextView) rowView
					.findViewById(R.id.companies_price_per_km);
			taxiCompanyView.enteringPrice = (TextView) rowView
					.findViewById(R.id.entering_price);
			taxiCompanyView.waitingPrice = (TextView) rowView
					.findViewById(R.id.waiting_price);
			taxiCompanyView.pricePerUnitCurrency = (TextView) rowView
					.findViewById(R.id.companies_price_per_km_currency);
			taxiCompanyView.enteringPriceCurrency = (TextView) rowView
					.findViewById(R.id.entering_price_currency);
			taxiCompanyView.waitingPriceCurrency = (TextView) rowView
					.findViewById(R.id.waiting_price_currency);

			rowView.setTag(taxiCompanyView);
		} else {
			taxiCompanyView = (TaxiCompanyQuoteView) rowView.getTag();
		}

		// fill data
		TaxiCompany taxiCompany = taxiCompanies.get(position);
		taxiCompanyView.company.setText(taxiCompany.getName());
		taxiCompanyView.pricePerUnit.setText(String.valueOf(taxiCompany
				.getPricePerUnit()));
		taxiCompanyView.enteringPrice.setText(String.valueOf(taxiCompany
				.getEnteringPrice()));
		taxiCompanyView.waitingPrice.setText(String.valueOf(taxiCompany
				.getWaitingPrice()));
		// All three currency views get the same label, looked up from the resource id.
		taxiCompanyView.pricePerUnitCurrency.setText(currencyResource);
		taxiCompanyView.enteringPriceCurrency.setText(currencyResource);
		taxiCompanyView.waitingPriceCurrency.setText(currencyResource);

		return rowView;
	}

	/**
	 * Initializes and holds views of the list item.
	 * 
	 */
	protected static class TaxiCompanyQuoteView {
		protected TextView company;
		protected TextView phone;
		protected TextView enteringPrice;
		protected TextView waitingPrice;
		protected TextView pricePerUnit;
		protected TextView pricePerUnitCurrency;
		protected TextView enteringPriceCurrency;
		protected TextView waitingPriceCurrency;
	}

	/**
	 * Sets the currency resource id.
	 * @param currencyResource Currency resource id. 
	 */
	public void setCurrencyResource(int currencyResource){
		this.currencyResource = currencyResource;
	}
}
