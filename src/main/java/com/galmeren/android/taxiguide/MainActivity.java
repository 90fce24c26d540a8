/*
 * Hosts three pages in a ViewPager and keeps them in step with the action bar tabs. A swipe
 * selects the tab at the same position, and a tab selection moves the pager, so the tab order must
 * match the adapter's page order. The search button reads the origin and destination fields; when
 * the origin is empty it falls back to the search page's located point. It hands them to a
 * background task that geocodes the places, asks the distance matrix service for the route and
 * opens the results screen. The map buttons start MapActivity for a result that fills the matching
 * field.
 */
package com.galmeren.android.taxiguide;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galmeren.android.taxiguide.api.ApiResponse;
import com.galmeren.android.taxiguide.api.distancematrix.DistanceMatrixApiRequest;
import com.galmeren.android.taxiguide.api.distancematrix.DistanceMatrixApiResponse;
import com.galmeren.android.taxiguide.dialogs.DiscountDialog;
import com.galmeren.android.taxiguide.fragments.CompaniesFragment;
import com.galmeren.android.taxiguide.fragments.DiscountsFragment;
import com.galmeren.android.taxiguide.fragments.SearchFragment;
import com.galmeren.android.taxiguide.util.ApiConnectionUtility;
import com.galmeren.android.taxiguide.util.GeolocationUtility;
import com.galmeren.android.taxiguide.util.NetworkUtility;
import com.google.android.maps.GeoPoint;

import java.util.Locale;

/**
 * The start: a tab for each page of the pager, Search, Companies and Discounts.
 */
public class MainActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	/**
	 * Request codes for MapActivity; onActivityResult uses them to decide which field receives the
	 * returned address.
	 */
	private static final int REQUEST_ORIGIN = 1;
	private static final int REQUEST_DESTINATION = 2;

	private ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the pages are tagged "android:switcher:" + R.id.pager + ":" + position
		pager = new ViewPager(this);
		// The pager needs an id because FragmentPagerAdapter builds each page's tag from it, and
		// search() finds page 0 by that tag.
		pager.setId(R.id.pager);
		setContentView(pager);
		pager.setAdapter(new PagesAdapter(getSupportFragmentManager()));

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Keeps the selected tab in step when the user swipes; onTabSelected covers the other
		// direction.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		// Tabs are added in the adapter's page order (0 Search, 1 Companies, 2 Discounts), because
		// onTabSelected uses a tab's position as the page index.
		for (int title : new int[] {R.string.tab_search, R.string.tab_companies, R.string.tab_discounts}) {
			actionBar.addTab(actionBar.newTab().setText(title).setTabListener(this));
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tab position equals the page index because both lists share one order.
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Handles user clicking on the search button: finds the route and shows the fares for it.
	 * 
	 * @param v
	 */
	public void search(View v) {
		// Without a connection the geocoding and route calls cannot succeed, so the search stops
		// with a short message before any task starts.
		if (!NetworkUtility.isOnline(this)) {
			Toast.makeText(this, R.string.internet_connection_problem, Toast.LENGTH_SHORT).show();
			return;
		}
		TextView originInput = (TextView) findViewById(R.id.origin_autocomplete);
		TextView destinationInput = (TextView) findViewById(R.id.destination_autocomplete);
		String originText = originInput.getText().toString();
		GeoPoint position = null;
		// an empty origin means the current position, whose address is the field's hint
		if (originText.length() == 0) {
			// Page 0 is the search page, and this is the tag FragmentPagerAdapter gives it, so it
			// must be built from the same pager id and position.
			SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.pager + ":" + 0);
			// The located point travels with the task so the origin is not geocoded; it stays null
			// whenever the origin field has text.
			position = searchFragment.getOrigin();
			originText = String.valueOf(originInput.getHint());
		}
		// The lookups run off the main thread, and the outcome comes back in onPostExecute on the
		// main thread.
		new RouteAsyncTask(originText, destinationInput.getText().toString(), position).execute();
	}

	/**
	 * Handles user clicking on the map button beside the origin.
	 * 
	 * @param v
	 */
	public void pickOrigin(View v) {
		startActivityForResult(new Intent(this, MapActivity.class), REQUEST_ORIGIN);
	}

	/**
	 * Handles user clicking on the map button beside the destination.
	 * 
	 * @param v
	 */
	public void pickDestination(View v) {
		startActivityForResult(new Intent(this, MapActivity.class), REQUEST_DESTINATION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled map pick can come back without an intent, so data is checked before the
		// address is read.
		String address = data == null ? null : data.getStringExtra("address text");
		if (resultCode == RESULT_OK && address != null) {
			// Any request code other than REQUEST_ORIGIN fills the destination field.
			int field = requestCode == REQUEST_ORIGIN ? R.id.origin_autocomplete : R.id.destination_autocomplete;
			((TextView) findViewById(field)).setText(address);
		}
	}

	/**
	 * Handles user clicking on the new discount button.
	 * 
	 * @param v
	 */
	public void newDiscount(View v) {
		// The dialog is shown under the tag "discount", by which the fragment manager can find it.
		DiscountDialog.newInstance().show(getSupportFragmentManager(), "discount");
	}

	/**
	 * Builds the pages by position: 0 is Search, 1 is Companies, and every other position, in
	 * practice 2, is Discounts.
	 */
	private class PagesAdapter extends FragmentPagerAdapter {

		public PagesAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return SearchFragment.newInstance();
			case 1:
				return CompaniesFragment.newInstance();
			default:
				return DiscountsFragment.newInstance();
			}
		}

		@Override
		public int getCount() {
			// Must match the three tabs added in onCreate.
			return 3;
		}
	}

	/**
	 * Turns both places into points and asks the distance matrix service for the route.
	 */
	private class RouteAsyncTask extends AsyncTask<Void, Void, ApiResponse> {

		private final String originText;
		private final String destinationText;
		/**
		 * Non-null only when the origin field was empty; it then replaces geocoding of originText.
		 */
		private final GeoPoint position;

		public RouteAsyncTask(String originText, String destinationText, GeoPoint position) {
			this.originText = originText;
			this.destinationText = destinationText;
			this.position = position;
		}

		@Override
		protected ApiResponse doInBackground(Void... params) {
			Locale locale = Locale.getDefault();
			// A supplied point wins, e.g. an empty origin field with a located point skips the
			// origin lookup and only the destination is geocoded.
			GeoPoint origin = position != null ? position
					: GeolocationUtility.locationStringToPoint(originText, MainActivity.this, locale);
			GeoPoint destination = GeolocationUtility.locationStringToPoint(destinationText, MainActivity.this, locale);
			// The last argument tells the request whether the origin came from the device's
			// position rather than from typed text.
			return ApiConnectionUtility.getFromApi(new DistanceMatrixApiRequest(origin, destination,
					locale.getCountry(), locale, position != null));
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			// Any status other than OK, including API_CALL_ERROR from a failed call, ends in a
			// message and no results screen.
			if (result.getStatus() != ApiResponse.Status.OK) {
				Toast.makeText(MainActivity.this, R.string.route_not_found, Toast.LENGTH_SHORT).show();
				return;
			}
			// The cast relies on the distance matrix request's factory producing this type for an
			// OK status.
			DistanceMatrixApiResponse route = (DistanceMatrixApiResponse) result;
			Intent intent = new Intent(MainActivity.this, SearchResultActivity.class);
			intent.putExtra("originText", originText);
			intent.putExtra("destinationText", destinationText);
			intent.putExtra("distanceText", route.getDistanceText());
			intent.putExtra("timeText", route.getDurationText());
			// The numeric distance, in metres according to SearchResultActivity's description,
			// goes along with the two display texts.
			intent.putExtra("distance", route.getDistance());
			startActivity(intent);
		}
	}

}
