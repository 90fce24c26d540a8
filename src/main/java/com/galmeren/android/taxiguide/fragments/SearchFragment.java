/*
 * Drives the route search form: two auto-complete inputs for origin and destination, plus the
 * device position used as the origin. A position comes from the last known location when the
 * activity is created or, while resumed, from network location updates that PositionAsyncTask
 * starts and that are delivered to a CustomLocationListener. A position accepted through
 * setOrigin(Location) or setOriginExternal is shown as an address hint and passed to the company
 * page at pager position 1. Typing one character into either input sends a place autocomplete
 * request on a worker thread, centred on the origin or on GeolocationUtility.BRNO_GEOPOINT, and
 * the response replaces that input's suggestions.
 */
package com.galmeren.android.taxiguide.fragments;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.galmeren.android.taxiguide.R;
import com.galmeren.android.taxiguide.api.ApiResponse;
import com.galmeren.android.taxiguide.api.autocomplete.AutocompleteApiRequest;
import com.galmeren.android.taxiguide.api.autocomplete.AutocompleteApiResponse;
import com.galmeren.android.taxiguide.listeners.CustomLocationListener;
import com.galmeren.android.taxiguide.util.ApiConnectionUtility;
import com.galmeren.android.taxiguide.util.GeolocationUtility;
import com.galmeren.android.taxiguide.util.NetworkUtility;
import com.google.android.maps.GeoPoint;

import java.util.Locale;

public class SearchFragment extends SherlockFragment {

	/**
	 * Sent with every autocomplete request from both inputs.
	 */
	private final String PLACES_API_KEY = "YOUR_PLACES_API_KEY";
	
	private AutoCompleteTextView originInput;
	private AutoCompleteTextView destinationInput;

	/* Google Autocomplete API */
	private ArrayAdapter<String> originAdapter;
	private ArrayAdapter<String> destinationAdapter;

	/**
	 * Null until a position is known; while null, both watchers centre their requests on
	 * GeolocationUtility.BRNO_GEOPOINT with the wider radius.
	 */
	private GeoPoint origin;
	private String originString;

	private CustomLocationListener locationListener;
	private LocationManager lm;

	private String country;
	
	public static SearchFragment newInstance() {
		return new SearchFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this instance, and with it origin and the listener, when the activity is
		// recreated; onActivityCreated still runs again and rebuilds the inputs for the new views.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lm = (LocationManager)this.getActivity().getSystemService(Context.LOCATION_SERVICE);
		
		Criteria criteria = new Criteria();
    	criteria.setAccuracy(Criteria.ACCURACY_FINE);

    	// With enabledOnly true the best provider is chosen among enabled ones. An
    	// IllegalArgumentException from the lookup is only printed and origin stays as it was,
    	// while a null last location is ignored by setOrigin.
    	try {
			Location l = lm.getLastKnownLocation(lm.getBestProvider(criteria, true));
			setOrigin(l);
    	} catch (IllegalArgumentException e) { e.printStackTrace(); }

		initAutoCompleteTextViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A fresh listener on each resume, because onPause unregisters the previous one; updates
		// start only after PositionAsyncTask has confirmed the network provider and connectivity.
		locationListener = new CustomLocationListener(this);
		
		PositionAsyncTask task = new PositionAsyncTask();
		task.execute();
	}

	@Override
	public void onPause() {
		// onResume registers a new listener
		lm.removeUpdates(locationListener);
		super.onPause();
	}

	private void initAutoCompleteTextViews() {

		originInput = (AutoCompleteTextView)getView().findViewById(R.id.origin_autocomplete);

		originAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1);
		originAdapter.setNotifyOnChange(true);

		originInput.setAdapter(originAdapter);

		originInput.addTextChangedListener(new TextWatcher() {

			// Length seen at the previous edit. It starts at 0 here, while the destination watcher
			// starts from that field's current text.
			private int length;

			private long radius;
			private GeoPoint location;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count is the number of characters just inserted, so a paste or replacement of
				// two or more characters sends no request; single deletions pass here and are
				// filtered next.
				if (count <= 1) {

					String input = originInput.getText().toString();

					// A shorter text means a deletion, and only the length is updated. For
					// example, going from "Pr" to "Pra" sends a request for "Pra", while deleting
					// back to "Pr" sends none.
					if (length > input.length()) {
						length = input.length();
					} else {
						length = input.length();
						if (!"".equals(input)) {
							
							// Without a known origin the radius is 3 * 100 * 1000 = 300000; with
							// one it is 50 * 100 * 10 = 50000, six times narrower and centred on
							// the origin.
							if (origin == null) {
								location = GeolocationUtility.BRNO_GEOPOINT;
								radius = (3L * 100L * 1000L);							
							} else {
								location = origin;
								radius = (50L * 100L * 10L);
							}
							
							AutocompleteApiRequest apiRequest = 
									new AutocompleteApiRequest(input, true, location, radius, 
											country, Locale.getDefault(), PLACES_API_KEY);
							
							// A new task for each qualifying keystroke; its onPostExecute replaces
							// the whole suggestion list with that response.
							AsyncTask<AutocompleteApiRequest, Void, AutocompleteApiResponse> task = 
									new OriginAutoCompleteAsyncTask();
							
							task.execute(apiRequest);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		destinationInput = (AutoCompleteTextView)getView().findViewById(
				R.id.destination_autocomplete);

		destinationAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1);
		destinationAdapter.setNotifyOnChange(true);

		destinationInput.setAdapter(destinationAdapter);

		destinationInput.addTextChangedListener(new TextWatcher() {

			// Starts from the field's current length, so text already present when the watcher is
			// attached counts as the previous length.
			private int length = destinationInput.getText().toString().length();

			private long radius;
			private GeoPoint location;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same filtering as the origin watcher; the bias point also comes from origin, not
				// from anything typed in the origin field.
				if (count <= 1) {

					String input = destinationInput.getText().toString();

					if (length > input.length()) {
						length = input.length();
					} else {
						length = input.length();
						if (!"".equals(input)) {
							

							if (origin == null) {
								location = GeolocationUtility.BRNO_GEOPOINT;
								radius = (3L * 100L * 1000L);							
							} else {
								location = origin;
								radius = (50L * 100L * 10L);
							}
							
							AutocompleteApiRequest apiRequest = 
									new AutocompleteApiRequest(input, true, location, radius, 
											country, Locale.getDefault(), PLACES_API_KEY);
							
							AsyncTask<AutocompleteApiRequest, Void, AutocompleteApiResponse> task = 
									new DestinationAutoCompleteAsyncTask();
							
							task.execute(apiRequest);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}
	

	/**
	 * Offline, only a toast appears and the hint keeps its old value. Online, origin is turned
	 * into an address string and set as the origin input's hint, so the field itself stays empty
	 * for typing.
	 */
	public void setFromView() {
		if (!NetworkUtility.isOnline(getActivity())) {
			Toast t = Toast.makeText(
					getActivity(),
					getActivity().getApplicationContext().getResources()
							.getString(R.string.internet_connection_problem),
					Toast.LENGTH_SHORT);
			t.show();
		} else {
			originString = GeolocationUtility.pointToAddressString(origin, getActivity(), Locale.getDefault());

			try {
				EditText et = (EditText)getActivity().findViewById(R.id.origin_autocomplete);
				et.setHint(originString);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * minTime and minDistance of 0 ask for every update the network provider reports, until
	 * onPause or setOriginExternal removes the listener.
	 */
	private void getCurrentPosition() {
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
				locationListener);
	}

	/**
	 * Unlike setOrigin(Location), this also stops location updates after storing the point, so one
	 * accepted fix ends the request. A null origin is stored but not passed to the company page.
	 */
	public void setOriginExternal(GeoPoint origin) {
		this.origin = origin;
		setFromView();
		
		lm.removeUpdates(locationListener);
		
		if (origin != null) {
	        try {
				// Page 1 of the pager holds the company list; while it has not been created the
				// lookup is null and the resulting NullPointerException is only printed.
				CompaniesFragment c = (CompaniesFragment) getSherlockActivity()
						.getSupportFragmentManager().findFragmentByTag(
								"android:switcher:" + R.id.pager + ":" + 1);
				c.recreateList(origin);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Used for the last known location at startup; a null location, which the location manager
	 * returns when it has none, leaves origin unchanged.
	 */
	private void setOrigin(Location location) {
		if (location != null) {
			GeoPoint position = GeolocationUtility.locationToPoint(location);
			this.origin = position;
			setFromView();

			try {
				CompaniesFragment c = (CompaniesFragment) getSherlockActivity()
						.getSupportFragmentManager().findFragmentByTag(
								"android:switcher:" + R.id.pager + ":" + 1);
				c.recreateList(position);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}	
	}

	/**
	 * Stores the point only: no hint update and no company reload, unlike the other two origin
	 * setters.
	 */
	public void setOrigin(GeoPoint origin) {
		this.origin = origin;
	}

	public GeoPoint getOrigin() {
		return origin;
	}

	public CustomLocationListener getLocationListener() {
		return locationListener;
	}

	/**
	 * Fetches suggestions for the origin input on a worker thread and swaps them in on the main
	 * thread.
	 */
	private class OriginAutoCompleteAsyncTask extends
			AsyncTask<AutocompleteApiRequest, Void, AutocompleteApiResponse> {
		@Override
		protected AutocompleteApiResponse doInBackground(AutocompleteApiRequest... params) {
			ApiResponse response = ApiConnectionUtility.getFromApi(params[0]);

			// on failure only the status is passed on
			if (response.getStatus() != ApiResponse.Status.OK) {
				response = new AutocompleteApiResponse(response.getStatus());
			}

			// On OK the cast relies on ApiConnectionUtility returning an AutocompleteApiResponse
			// for an autocomplete request.
			return (AutocompleteApiResponse) response;
		}

		@Override
		protected void onPostExecute(AutocompleteApiResponse result) {
			try {
				// A new adapter is set each time, so the dropdown holds only this response's
				// places; a non-OK status leaves the previous suggestions. A NullPointerException
				// here ends the update without any message.
				if (result.getStatus() == ApiResponse.Status.OK) {
					originAdapter = new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_list_item_1);
					originAdapter.setNotifyOnChange(true);
					originInput.setAdapter(originAdapter);

					for (String item : result.getPlaces()) {
						originAdapter.add(item);
						originAdapter.notifyDataSetChanged();
					}
				}
			} catch (NullPointerException e) {}
			
			super.onPostExecute(result);
		}
	}

	/**
	 * Mirror of the origin task, writing into the destination input and its adapter.
	 */
	private class DestinationAutoCompleteAsyncTask extends
			AsyncTask<AutocompleteApiRequest, Void, AutocompleteApiResponse> {
		@Override
		protected AutocompleteApiResponse doInBackground(AutocompleteApiRequest... params) {
			ApiResponse response = ApiConnectionUtility.getFromApi(params[0]);

			// on failure only the status is passed on
			if (response.getStatus() != ApiResponse.Status.OK) {
				response = new AutocompleteApiResponse(response.getStatus());
			}

			return (AutocompleteApiResponse) response;
		}

		@Override
		protected void onPostExecute(AutocompleteApiResponse result) {
			try {
				if (result.getStatus() == ApiResponse.Status.OK) {
					destinationAdapter = new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_list_item_1);
					destinationAdapter.setNotifyOnChange(true);
					destinationInput.setAdapter(destinationAdapter);

					for (String item : result.getPlaces()) {
						destinationAdapter.add(item);
						destinationAdapter.notifyDataSetChanged();
					}
				}
			} catch (NullPointerException e) {}

			super.onPostExecute(result);
		}
	}
	
	/**
	 * Decides on a worker thread whether network positioning can work. The result is true only
	 * when the network provider is enabled and the device is online; any exception counts as
	 * false.
	 */
	private class PositionAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			
			Boolean nOnline = false;

			try {
				if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					nOnline = NetworkUtility.isOnline(SearchFragment.this
							.getActivity());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return nOnline;
		}
		
		@Override
		protected void onPostExecute(Boolean nOnline) {
			// Runs on the main thread, which has the looper that requestLocationUpdates without a
			// Looper argument needs to deliver callbacks.
			if (nOnline) getCurrentPosition();
		}
		
	}

}
