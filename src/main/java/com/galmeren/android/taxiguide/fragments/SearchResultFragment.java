/*
 * Shows the price of one trip for every taxi company and discount of the current city, next to the
 * route texts passed in. On creation it reads the origin, destination, distance and time texts and
 * the numeric distance from the activity's intent extras, and reads the city from the shared
 * preference "city". resetList then loads the companies, and processApiCallResult prices them
 * together with the city's discounts, sorts the records and hands them to makeList. The city sets
 * both currency and rounding: Bratislava uses the eur string and two decimals, any other city the
 * czk string and one decimal.
 */
package com.galmeren.android.taxiguide.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.galmeren.android.taxiguide.R;
import com.galmeren.android.taxiguide.adapters.ResultListAdapter;
import com.galmeren.android.taxiguide.database.DatabaseHelper;
import com.galmeren.android.taxiguide.model.Discount;
import com.galmeren.android.taxiguide.model.SearchResult;
import com.galmeren.android.taxiguide.model.TaxiCompany;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchResultFragment extends SherlockListFragment {

	/**
	 * Kept so that resetList can reprice for another city with the last distance; it is 0 when the
	 * intent carries none.
	 */
	private double distance;

	private List<TaxiCompany> companies;
	private ResultListAdapter resultListAdapter;
	
	private String city;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retained across activity recreation, so companies, distance and the adapter keep their
		// values; onActivityCreated still rereads the intent and reloads.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_result, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle b = getActivity().getIntent().getExtras();
		
		// A missing text extra is shown as an empty string.
		String originText = b.containsKey("originText") ? b.getString("originText") : "";
		String destinationText = b.containsKey("destinationText") ? b.getString("destinationText") : "";
		String distanceText = b.containsKey("distanceText") ? b.getString("distanceText") : "";
		String timeText = b.containsKey("timeText") ? b.getString("timeText") : "";

		TextView originTextView = (TextView)getActivity().findViewById(R.id.resultText2);
		TextView destinationTextView = (TextView)getActivity().findViewById(R.id.resultText4);
		TextView distanceTextView = (TextView)getActivity().findViewById(R.id.resultText6);
		TextView timeTextView = (TextView)getActivity().findViewById(R.id.resultText8);
		
		originTextView.setText(originText);
		destinationTextView.setText(destinationText);
		distanceTextView.setText(distanceText);
		timeTextView.setText(timeText);
		
		SharedPreferences prefs = getActivity().getSharedPreferences("city", Context.MODE_PRIVATE);
		String city = prefs.getString("city", "Praha");
		
		// Stored in the field, which resetList below uses for pricing.
		distance = b.getDouble("distance", 0d);
		
		this.city = city;
		
		resetList(city);
	}

	/**
	 * Changes only the city used for later pricing, rounding and currency; the list itself changes
	 * on the next resetList or processApiCallResult.
	 */
	public void setCity(String city) {
		this.city = city;
	}
	
	/**
	 * An empty list before any adapter exists changes nothing on screen; an empty list after
	 * earlier results clears them and shows the no-result text.
	 */
	public void makeList(List<SearchResult> records) {
		if (!records.isEmpty()) {
			if (resultListAdapter != null) {
				resultListAdapter.clear();
				
				if (this.city.equals("Bratislava")) {
					resultListAdapter.setCurrencyResource(R.string.eur);
				} else {
					resultListAdapter.setCurrencyResource(R.string.czk);
				}
				
				for (SearchResult r : records) {
					resultListAdapter.add(r);
				}
				
				resultListAdapter.notifyDataSetChanged();
			} else {
				resultListAdapter = new ResultListAdapter(getActivity(), records);
				
				if (this.city.equals("Bratislava")) {
					resultListAdapter.setCurrencyResource(R.string.eur);
				} else {
					resultListAdapter.setCurrencyResource(R.string.czk);
				}
				
				setListAdapter(resultListAdapter);
			}
			
			TextView t = (TextView)getView().findViewById(R.id.noResult);
			t.setVisibility(View.GONE);
		} else if (resultListAdapter != null) {
			// a city with no companies or discounts: the previous city's results go
			resultListAdapter.clear();
			resultListAdapter.notifyDataSetChanged();
			((TextView)getView().findViewById(R.id.noResult)).setVisibility(View.VISIBLE);
		}
	}
	
	public void resetList(String city) {
		this.city = city;
		
		loadTaxiCompanies(city);
		processApiCallResult(distance);
	}
	
	/**
	 * Runs the database query on the calling thread and replaces companies, which
	 * processApiCallResult reads.
	 */
	private void loadTaxiCompanies(String city) {
		DatabaseHelper dbh = DatabaseHelper.getInstance(this.getActivity());
		companies = dbh.getCompaniesByCity(city);
	}

	/**
	 * Needs loadTaxiCompanies to have run first, because companies is null until then. A discount
	 * row shows its own name with the company's name in parentheses and uses the company's number.
	 */
	public void processApiCallResult(double distance) {
		this.distance = distance;
		
		List<SearchResult> records = new ArrayList<SearchResult>();

		for (TaxiCompany tc : companies) {
			records.add(new SearchResult(calculateRoundedTotalPrice(
					tc.getEnteringPrice(), tc.getPricePerUnit(), distance), tc
					.getNumber(), tc.getName()));
		}

		List<Discount> disc = DatabaseHelper.getInstance(this.getActivity())
				.getDiscountsByCity(city);

		for (Discount d : disc) {
			records.add(new SearchResult(calculateRoundedTotalPrice(d
					.getEnteringPrice(), d.getPricePerUnit(), distance), d
					.getCompany().getNumber(), d.getName() + " ("
					+ d.getCompany().getName() + ")"));
		}
		
		// Ordered by SearchResult's own compareTo.
		Collections.sort(records);

		makeList(records);
	}

	/**
	 * pricePerUnit applies per 1000 units of distance. Praha example: 40 + 12345 * 28 / 1000 =
	 * 385.66, times 10 is 3856.6, rounded to 3857, giving 385.7. Bratislava example: 1.5 + 12345 *
	 * 0.9 / 1000 = 12.6105, times 100 rounds to 1261, giving 12.61.
	 */
	private double calculateRoundedTotalPrice(double enteringPrice,
			double pricePerUnit, double distance) {
		double totalPrice;

		if (city.equals("Bratislava")) {
			totalPrice = enteringPrice + distance * pricePerUnit / 1000D;
			totalPrice = Math.round(totalPrice * 100);
			return totalPrice / 100D;
		} else {
			totalPrice = enteringPrice + distance * pricePerUnit / 1000D;
			totalPrice = Math.round(totalPrice * 10);
			return totalPrice / 10D;
		}
	}

}
