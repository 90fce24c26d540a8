/*
 * Lists the taxi companies of one city, loading them from the database on a worker thread and
 * labelling prices with the eur currency string for Bratislava and the czk one for any other city.
 * The city starts as the shared preference "city" (default Praha). Later it comes either from a
 * direct recreateList(String) call or, once only, from a position mapped to its nearest city,
 * which is also saved and passed on to the discounts page. Each load runs InitListAsyncTask, and
 * its result reaches makeList only while the fragment is attached. makeList builds the adapter on
 * the first load and refills it on later ones.
 */
package com.galmeren.android.taxiguide.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockListFragment;
import com.galmeren.android.taxiguide.R;
import com.galmeren.android.taxiguide.adapters.CompaniesListAdapter;
import com.galmeren.android.taxiguide.database.DatabaseHelper;
import com.galmeren.android.taxiguide.model.TaxiCompany;
import com.galmeren.android.taxiguide.util.GeolocationUtility;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompaniesFragment extends SherlockListFragment {

	private String city;
	/**
	 * Set after the first position call, so later positions no longer change the city shown on
	 * this page.
	 */
	private boolean usedGeoPosition = false;
	
	private CompaniesListAdapter companiesListAdapter;
	
	public static CompaniesFragment newInstance() {
		return new CompaniesFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_companies, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		SharedPreferences prefs = getActivity().getSharedPreferences("city", Context.MODE_PRIVATE);
		city = prefs.getString("city", "Praha");

		recreateList(city);
	}

	/**
	 * Stores the city before the load starts, so makeList, which runs when the load ends, picks
	 * the currency of the most recently requested city.
	 */
	public void recreateList(String city) {
		this.city = city;
		InitListAsyncTask task = new InitListAsyncTask();
		task.execute(city);
	}

	/**
	 * Only the first position counts: it reloads this list for its nearest city and saves that
	 * city, and the discounts page is reloaded from the same position. Every later call only sets
	 * usedGeoPosition again.
	 */
	public void recreateList(GeoPoint position) {
		if (!usedGeoPosition) {
			String nearestCity = GeolocationUtility.nearestCity(position);
			recreateList(nearestCity);
			saveCityToSharedPreferences(nearestCity);
			// the discounts page follows the same city
			DiscountsFragment d = (DiscountsFragment) getActivity().getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + 2);
			// The tag is the one a pager adapter gives page 2; the lookup is null while that page
			// has not been created, and the discounts reload is then skipped.
			if (d != null) {
				d.recreateListByPosition(position);
			}
		}
		usedGeoPosition = true;
	}

	/**
	 * commit writes synchronously before returning; the company, discount and search result pages
	 * all read this same "city" key when they start.
	 */
	private void saveCityToSharedPreferences(String city) {
		SharedPreferences prefs = getActivity().getSharedPreferences("city",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("city", city);
		editor.commit();
	}
	
	private void makeList(List<TaxiCompany> companies) {
		// A null result is treated as no companies, so the adapter is still cleared and does not
		// keep the previous city's rows.
		if (companies == null) companies = new ArrayList<TaxiCompany>();
		
		// After the first load the same adapter is refilled in place and notified once, so the
		// list view keeps its adapter.
		if (companiesListAdapter != null) {
			companiesListAdapter.clear();
			
			if (city.equals("Bratislava")) {
				companiesListAdapter.setCurrencyResource(R.string.eur);
			} else {
				companiesListAdapter.setCurrencyResource(R.string.czk);
			}
			
			for (TaxiCompany c : companies) {
				companiesListAdapter.add(c);
			}
			
			companiesListAdapter.notifyDataSetChanged();
		} else {
			companiesListAdapter = new CompaniesListAdapter(this.getActivity(), companies);
			
			if (city.equals("Bratislava")) {
				companiesListAdapter.setCurrencyResource(R.string.eur);
			} else {
				companiesListAdapter.setCurrencyResource(R.string.czk);
			}
			
			setListAdapter(companiesListAdapter);
		}
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
	 * user; if no app can handle it, the failure is only logged.
	 */
	public void call(String tel) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + tel));
			startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
			Log.e("SearchResultActivity", "Call failed", e);
		}
	}
	
	/**
	 * Queries the given cities on a worker thread and hands the list back on the main thread.
	 */
	private class InitListAsyncTask extends AsyncTask<String, Void, List<TaxiCompany>> {

		// the fragment may be detached, by a rotation or by leaving the screen, before the load
		// runs or ends
		private final Context context = getActivity().getApplicationContext();

		@Override
		protected List<TaxiCompany> doInBackground(String... params) {
			DatabaseHelper dbh = DatabaseHelper.getInstance(context);
			return dbh.getCompaniesByCities(Arrays.asList(params));
		}
	
		@Override
		protected void onPostExecute(List<TaxiCompany> result) {
			// getActivity is null once the fragment is detached; the result is then dropped
			// instead of touching views that are gone.
			if (getActivity() != null) {
				makeList(result);
			}
		}
		
	}
}
