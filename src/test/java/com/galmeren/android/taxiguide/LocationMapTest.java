/*
 * Checks that a location fix updates the search page and both lists, and that the map screen
 * returns the address under its pin. Also covers GeolocationUtility's point and city helpers.
 * Fixes come from the shadow location manager through AppTest.fix, and addresses from the local
 * replacement map server, so the expected addresses depend on that server's data. Map results are
 * read from the shadow's recorded result and, where the main screen must see them, handed back
 * with receiveResult.
 */
package com.galmeren.android.taxiguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.android.taxiguide.database.DatabaseHelper;
import com.galmeren.android.taxiguide.fragments.CompaniesFragment;
import com.galmeren.android.taxiguide.fragments.DiscountsFragment;
import com.galmeren.android.taxiguide.model.Discount;
import com.galmeren.android.taxiguide.model.TaxiCompany;
import com.galmeren.android.taxiguide.util.GeolocationUtility;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LocationMapTest extends AppTest {

	@Test
	public void locationFixSetsOriginHintAndSwitchesBothListsToTheNearestCity() {
		DatabaseHelper db = DatabaseHelper.getInstance(app());
		// The discount is seeded for a Bratislava company, so the discounts page can only show it
		// once the city switches to Bratislava.
		TaxiCompany dunaj = db.getCompaniesByCity("Bratislava").get(0);
		db.saveDiscounts(Arrays.asList(new Discount("Student", dunaj, 0.5, 1, 0.1)));
		// The extra pause and resume mirror a device returning to the app, so updates have been
		// requested on two resumes.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();
		selectTab(activity, 1);

		// A point in Bratislava, so the nearest city becomes Bratislava.
		fix(48.1437, 17.1088);

		// The reverse-geocoded address becomes the origin field's hint, which search() uses when
		// the field stays empty.
		assertEquals("Hlavné námestie 1 Bratislava",
				((TextView) activity.findViewById(R.id.origin_autocomplete)).getHint().toString());
		ListView companies = ((CompaniesFragment) page(activity, 1)).getListView();
		assertEquals(dunaj.getName(), text(companies.getChildAt(0), R.id.companies_name));
		assertEquals("EUR", text(companies.getChildAt(0), R.id.companies_price_per_km_currency));
		ListView discounts = ((DiscountsFragment) page(activity, 2)).getListView();
		assertEquals("Student", text(discounts.getChildAt(0), R.id.discount_name));
		assertEquals("EUR", text(discounts.getChildAt(0), R.id.discount_price_per_km_currency));
		// The chosen city is kept in the "city" preferences under the key "city".
		assertEquals("Bratislava", app().getSharedPreferences("city", 0).getString("city", null));
		// the fix ends the updates, also of the listener of the first resume
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}

	/**
	 * Down, move and up from the view's centre shift the map by dx, dy pixels, with the up coming
	 * 400 ms after the down.
	 */
	private static void drag(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	private static String done(MapActivity map) {
		withText(map.findViewById(android.R.id.content), "Done").performClick();
		// Done must finish with RESULT_OK even when no address is found, as the offline case below
		// shows.
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		return shadowOf(map).getResultIntent().getStringExtra("address text");
	}

	@Test
	public void mapPickAfterADragFillsTheDestination() {
		MainActivity activity = start();
		// the Map button beside the destination
		((ViewGroup) activity.findViewById(R.id.destination_autocomplete).getParent()).getChildAt(1).performClick();
		// Peeked before follow takes the intent off the queue, so the same request can be answered
		// through receiveResult.
		Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
		MapActivity map = follow(activity, MapActivity.class);
		// The fix arrives while the map screen is up; the drag below is measured from wherever it
		// leaves the map.
		fix(50.0875, 14.4213);

		// drag Pražský hrad under the pin's tip, half the 64 px pin below the centre
		MapView mapView = (MapView) map.findViewById(R.id.map_activity);
		Point castle = mapView.getProjection().toPixels(GeolocationUtility.createPoint(50.0903, 14.4000), null);
		// Moves the castle's pixel onto the pin tip, e.g. on a 480 by 800 view with the castle at
		// (200, 300) the drag is dx = 240 - 200 = 40 and dy = 400 + 32 - 300 = 132.
		drag(mapView, mapView.getWidth() / 2 - castle.x, mapView.getHeight() / 2 + 32 - castle.y);
		String address = done(map);
		// Hands the map's result back under the original request, as the system would.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(map).getResultIntent());

		assertEquals("Hradčany 119 Praha", address);
		assertEquals(address, ((TextView) activity.findViewById(R.id.destination_autocomplete)).getText().toString());
	}

	@Test
	public void donePicksThePointUnderThePinTipNotTheCentreAndBackCancels() {
		MapActivity map = Robolectric.setupActivity(MapActivity.class);
		// the tip is nearest Václavské náměstí, the centre 32 px above it nearest Staroměstské náměstí
		fix(50.08355, 14.42465);
		assertEquals("Václavské náměstí 846/1 Praha", done(map));

		// With no active network, Done returns no address.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(done(Robolectric.setupActivity(MapActivity.class)));

		// back, as on a device, without done
		map = Robolectric.setupActivity(MapActivity.class);
		// Finishing without Done leaves the default result, RESULT_CANCELED.
		map.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
	}

	@Test
	public void nearestCityAndLatLonStrings() {
		assertEquals("Brno", GeolocationUtility.nearestCity(GeolocationUtility.createPoint(49.3, 16.5)));
		assertEquals("Plzeň", GeolocationUtility.nearestCity(GeolocationUtility.createPoint(49.6, 13.2)));
		// No point gives the default city, Praha.
		assertEquals("Praha", GeolocationUtility.nearestCity(null));

		GeoPoint point = GeolocationUtility.createPoint(50.075538, 14.4378);
		assertEquals("50.075538,14.4378", GeolocationUtility.pointToLatLonString(point));
		assertEquals(point, GeolocationUtility.latLonStringToPoint("50.075538,14.4378"));
		// A missing latitude or a part that is not a number gives null instead of a point.
		assertNull(GeolocationUtility.latLonStringToPoint(",14.4"));
		assertNull(GeolocationUtility.latLonStringToPoint("50.07,Praha"));
		// No point gives an empty string rather than null.
		assertEquals("", GeolocationUtility.pointToLatLonString(null));
	}
}
