/*
 * Runs the search flow against the setup of the AppTest base. search() fills the two address
 * fields and clicks Search, and results() opens SearchResultActivity directly for a stored city
 * and a distance extra. The tests then check fares, ordering, toasts, suggestions and dialling,
 * and how the two response factories and the connection utility report failures.
 */
package com.galmeren.android.taxiguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.android.taxiguide.api.ApiResponse;
import com.galmeren.android.taxiguide.api.ApiResponseFactory;
import com.galmeren.android.taxiguide.api.autocomplete.AutocompleteApiRequest;
import com.galmeren.android.taxiguide.api.autocomplete.AutocompleteApiResponseFactory;
import com.galmeren.android.taxiguide.api.distancematrix.DistanceMatrixApiResponseFactory;
import com.galmeren.android.taxiguide.model.SearchResult;
import com.galmeren.android.taxiguide.util.ApiConnectionUtility;
import com.galmeren.android.taxiguide.util.GeolocationUtility;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

	/**
	 * Clicks the view that withText finds under R.id.pager for the text Search, then idle() lets
	 * the request and its callbacks run before the caller asserts.
	 */
	private static void search(MainActivity activity, String origin, String destination) {
		((TextView) activity.findViewById(R.id.origin_autocomplete)).setText(origin);
		((TextView) activity.findViewById(R.id.destination_autocomplete)).setText(destination);
		withText(activity.findViewById(R.id.pager), "Search").performClick();
		idle();
	}

	@Test
	public void searchShowsEveryFareOfTheCityCheapestFirst() {
		MainActivity activity = start();
		search(activity, "Václavské náměstí, Praha", "Pražský hrad");

		SearchResultActivity result = follow(activity, SearchResultActivity.class);
		assertEquals("Václavské náměstí, Praha", text(result.getWindow().getDecorView(), R.id.resultText2));
		assertEquals("2.2 km", text(result.getWindow().getDecorView(), R.id.resultText6));
		ListView list = (ListView) result.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		// Compares each neighbouring pair, (0,1) then (1,2), and demands exactly -1, so each row
		// must sort strictly before the next and the first row comes first by that order.
		for (int i = 1; i < 3; i++) {
			assertEquals(-1, ((SearchResult) list.getAdapter().getItem(i - 1))
					.compareTo((SearchResult) list.getAdapter().getItem(i)));
		}
		assertEquals("Eko Taxi Praha", ((SearchResult) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void searchOfflineOrWithoutRouteOnlyToasts() {
		MainActivity activity = start();
		// A destination the service cannot route only toasts route_not_found; with the active
		// network cleared, a routable search toasts a connection problem and starts no activity.
		search(activity, "Václavské náměstí, Praha", "Atlantis");
		assertEquals(app().getString(R.string.route_not_found), ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		search(activity, "Václavské náměstí, Praha", "Pražský hrad");
		assertEquals(app().getString(R.string.internet_connection_problem), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(activity));
	}

	@Test
	public void typingShowsSuggestions() {
		MainActivity activity = start();
		AutoCompleteTextView origin = (AutoCompleteTextView) activity.findViewById(R.id.origin_autocomplete);
		// The last character arrives through append, a separate edit after setText, leaving
		// "Pražsk" in the field; the second query likewise ends as "náměstí & Brno".
		origin.setText("Pražs");
		origin.append("k");
		idle();

		assertEquals(1, origin.getAdapter().getCount());
		assertEquals("Pražský hrad, Hradčany 119, Praha", origin.getAdapter().getItem(0));

		origin.setText("náměstí & Brn");
		origin.append("o");
		idle();
		assertEquals(1, origin.getAdapter().getCount());
		assertEquals("Náměstí Svobody, Náměstí Svobody 1, Brno", origin.getAdapter().getItem(0));
	}

	private static SearchResultActivity results(String city, double distance) {
		// commit() writes the city synchronously, so it is stored before setup() creates the
		// activity; the distance reaches the activity as a double extra.
		app().getSharedPreferences("city", 0).edit().putString("city", city).commit();
		Intent intent = new Intent(app(), SearchResultActivity.class).putExtra("distance", distance);
		SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	@Test
	public void resultPhoneButtonDials() {
		SearchResultActivity activity = results("Brno", 5000);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		list.getChildAt(0).findViewById(R.id.phone_icon).performClick();

		Intent dial = nextStarted(activity);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+420543666777", dial.getDataString());
	}

	@Test
	public void faresRoundToCentsInBratislavaAndToTenthsElsewhere() {
		ListView list = (ListView) results("Bratislava", 1234).findViewById(android.R.id.list);
		// A delta of 0 demands exact doubles: a distance of 1234 must give exactly 1.97 in
		// Bratislava, and exactly 53.4 and 74.6 for the first and third rows in Praha.
		assertEquals(1.97, ((SearchResult) list.getAdapter().getItem(0)).getPrice(), 0);
		assertEquals("EUR", text(list.getChildAt(0), R.id.search_price_currency));

		list = (ListView) results("Praha", 1234).findViewById(android.R.id.list);
		assertEquals(53.4, ((SearchResult) list.getAdapter().getItem(0)).getPrice(), 0);
		assertEquals(74.6, ((SearchResult) list.getAdapter().getItem(2)).getPrice(), 0);
	}

	@Test
	public void factoriesAnswerErrorToABadReply() throws Exception {
		for (ApiResponseFactory factory : new ApiResponseFactory[] {
				new AutocompleteApiResponseFactory(), new DistanceMatrixApiResponseFactory()}) {
			// Each factory must answer ERROR to no JSON at all, to a ZERO_RESULTS status, to an OK
			// status with nothing else in it, and to an empty object.
			assertSame(ApiResponse.Status.ERROR, factory.getApiResponse(null).getStatus());
			assertSame(ApiResponse.Status.ERROR,
					factory.getApiResponse(new JSONObject("{\"status\":\"ZERO_RESULTS\"}")).getStatus());
			assertSame(ApiResponse.Status.ERROR, factory.getApiResponse(new JSONObject("{\"status\":\"OK\"}")).getStatus());
			assertSame(ApiResponse.Status.ERROR, factory.getApiResponse(new JSONObject("{}")).getStatus());
		}
	}

	@Test
	public void unreachableServiceIsAnApiCallError() {
		// Points the API base at a local port where no connection can be made, which must be
		// reported as API_CALL_ERROR rather than ERROR.
		System.setProperty(ApiConnectionUtility.API_BASE_PROPERTY, "http://127.0.0.1:1");
		ApiResponse response = ApiConnectionUtility.getFromApi(new AutocompleteApiRequest("Praha", true,
				GeolocationUtility.PRAGUE_GEOPOINT, 1000, Locale.getDefault(), "key"));
		assertSame(ApiResponse.Status.API_CALL_ERROR, response.getStatus());
	}
}
