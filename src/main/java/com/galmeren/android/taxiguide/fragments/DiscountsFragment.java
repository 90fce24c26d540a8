/*
 * Lists the discounts of one city, taking the starting city from the shared preference "city"
 * (default Praha) and loading matching rows from the database on a worker thread.
 * CompaniesFragment calls recreateListByPosition with its first position, which reloads for the
 * nearest city and saves it; recreateList(String) reloads for a city given directly. makeList
 * first shows or hides the no-discounts text, then builds the adapter on the first load and
 * refills it afterwards. It uses the eur currency string for Bratislava and the czk one for any
 * other city.
 */
package com.galmeren.android.taxiguide.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.galmeren.android.taxiguide.R;
import com.galmeren.android.taxiguide.adapters.DiscountsListAdapter;
import com.galmeren.android.taxiguide.database.DatabaseHelper;
import com.galmeren.android.taxiguide.model.Discount;
import com.galmeren.android.taxiguide.util.GeolocationUtility;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscountsFragment extends SherlockListFragment {

	private String city;
	private DiscountsListAdapter adapter;
	
	public static DiscountsFragment newInstance() {
		return new DiscountsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_discounts, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		SharedPreferences prefs = getActivity().getSharedPreferences("city",
				Context.MODE_PRIVATE);
		city = prefs.getString("city", "Praha");

		recreateList(city);		
	}

	public void recreateList(String city) {
		this.city = city;
		InitListAsyncTask task = new InitListAsyncTask();
		task.execute(city);
	}
	
	/**
	 * Unlike the company page there is no once-only guard here: each call reloads the list and
	 * overwrites the saved city.
	 */
	public void recreateListByPosition(GeoPoint position) {
		String nearestCity = GeolocationUtility.nearestCity(position);
		recreateList(nearestCity);
		saveCityToSharedPreferences(nearestCity);		
	}
	
	private void saveCityToSharedPreferences(String city) {
		SharedPreferences prefs = getActivity().getSharedPreferences("city",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("city", city);
		editor.commit();
	}
	
	private void makeList(List<Discount> discounts) {
		// A null result is handled as no discounts, which also makes the empty-state text visible.
		if (discounts == null) discounts = new ArrayList<Discount>();
		
		TextView noResult = null;
		// The text view is looked up in the whole activity; if the activity is gone or the view is
		// not found, the visibility step is skipped and the list is still updated.
		try {
			noResult = (TextView)getActivity().findViewById(R.id.text_no_discounts);
		} catch (NullPointerException e) { }
		
		if (noResult != null) {
			if (discounts.isEmpty()) {
				noResult.setVisibility(View.VISIBLE);
			} else {
				noResult.setVisibility(View.GONE);
			}
		}
		
		// From the second load on the existing adapter is cleared, refilled and notified once
		// instead of being replaced.
		if (adapter != null) {
			adapter.clear();
			
			if (city.equals("Bratislava")) {
				adapter.setCurrencyResource(R.string.eur);
			} else {
				adapter.setCurrencyResource(R.string.czk);
			}
			
			for (Discount d : discounts) {
				adapter.add(d);
			}
			
			adapter.notifyDataSetChanged();
		} else {
			adapter = new DiscountsListAdapter(this.getActivity(), discounts);
			
			if (city.equals("Bratislava")) {
				adapter.setCurrencyResource(R.string.eur);
			} else {
				adapter.setCurrencyResource(R.string.czk);
			}
			
			setListAdapter(adapter);
		}
	}
	
	/**
	 * Same worker pattern as the company page, querying discounts for the given cities.
	 */
	private class InitListAsyncTask extends AsyncTask<String, Void, List<Discount>> {

		// the fragment may be detached, by a rotation or by leaving the screen, before the load
		// runs or ends
		private final Context context = getActivity().getApplicationContext();

		@Override
		protected List<Discount> doInBackground(String... params) {
			DatabaseHelper dbh = DatabaseHelper.getInstance(context);
			return dbh.getDiscountsByCities(Arrays.asList(params));
		}
	
		@Override
		protected void onPostExecute(List<Discount> result) {
			// A result that arrives after the fragment was detached is discarded.
			if (getActivity() != null) {
				makeList(result);
			}
		}
		
	}
}
