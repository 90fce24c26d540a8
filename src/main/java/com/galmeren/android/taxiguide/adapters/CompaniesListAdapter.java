/*
 * Fills list rows with taxi company names and their three prices, each followed by the same
 * currency label, and turns each row's phone icon into a dialer shortcut. getView inflates a row
 * only when none is passed in for reuse, caches its text views in a holder kept as the row's tag,
 * then rebinds every field from the backing list. setCurrencyResource must be called with a string
 * resource id before rows are drawn, since setText(int) looks that id up. Tapping the phone icon
 * logs a Flurry event with the company name and opens the dialer with the company's number.
 */
package com.galmeren.android.taxiguide.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmeren.android.taxiguide.R;
import com.galmeren.android.taxiguide.model.TaxiCompany;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompaniesListAdapter extends ArrayAdapter<TaxiCompany> {
	private final Activity activity;
	private final List<TaxiCompany> taxiCompanies;
	/**
	 * Holds a string resource id, not text; it is 0 until setCurrencyResource is called.
	 */
	private int currencyResource;

	public CompaniesListAdapter(Activity context, List<TaxiCompany> taxiCompanies) {
		super(context, R.layout.item_search_result, taxiCompanies);
		activity = context;
		this.taxiCompanies = taxiCompanies;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		TaxiCompanyQuoteView taxiCompanyView;
		// A null row means nothing to recycle; otherwise the holder saved in the tag spares the
		// findViewById lookups.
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
		// setText(int) resolves a resource id, so the same currency label appears next to all
		// three prices.
		taxiCompanyView.pricePerUnitCurrency.setText(currencyResource);
		taxiCompanyView.enteringPriceCurrency.setText(currencyResource);
		taxiCompanyView.waitingPriceCurrency.setText(currencyResource);

		// set on click listener
		ImageButton ib = (ImageButton) rowView.findViewById(R.id.phone_icon);
		// A new listener is set on every bind, so a recycled row always dials for the position it
		// now shows.
		ib.setOnClickListener(new OnItemClickListener(position));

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

	private class OnItemClickListener implements OnClickListener {
		private int mPosition;

		OnItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			// getItem reads the same list that was passed to the constructor, so it matches the
			// row's data.
			TaxiCompany tc = getItem(mPosition);
			// track event
			Map<String, String> map = new HashMap<String,String>();
			map.put("company name", tc.getName());
			FlurryAgent.logEvent("Call from companies", map);
			// perform call
			try {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + tc.getNumber()));
				activity.startActivity(callIntent);
			} catch (ActivityNotFoundException activityException) {
				// Reached when no app handles the dial intent; the error is logged and the user
				// sees nothing.
				Log.e("SearchResultActivity",
						"Call failed", activityException);
			}
		}
	}
}
