/*
 * Lets the user pick a place on a map and returns its address to the calling activity. A pin image
 * sits over the map center, and half its height is the pixel offset between the center and the
 * spot under the pin tip. On the first location fix, and again from the position menu item, the
 * map moves so the user's position lands under the pin tip. done turns the point under the pin tip
 * back into a GeoPoint. finish handles both ways out: with no point chosen it cancels, otherwise
 * it returns RESULT_OK, plus an "address text" extra when online.
 */
package com.galmeren.android.taxiguide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galmeren.android.taxiguide.util.GeolocationUtility;
import com.galmeren.android.taxiguide.util.NetworkUtility;
import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Projection;

import java.util.Locale;

import org.cymenia.DonationsActivity;

public class MapActivity extends SherlockMapActivity {

	/**
	 * Created in onCreate through initMap, so onPause and onResume, which run after onCreate,
	 * always find it set.
	 */
	private MyLocationOverlay myLocationOverlay;
	/**
	 * User position from the first fix; it stays null until then, so the position menu item does
	 * nothing before a fix.
	 */
	private GeoPoint location;
	/**
	 * Point chosen by done; null means the user left without choosing, which finish reads as a
	 * cancel.
	 */
	private GeoPoint center;
	private ImageButton ib;
	/**
	 * Half the pin drawable's intrinsic height in pixels, used as the offset between the map
	 * center and the spot under the pin tip.
	 */
	private int height;
	private MapView mapView;
	private GestureDetector gDetector;

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// get Android ID
		String android_id = Settings.Secure.getString(getBaseContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		FlurryAgent.setUserId(android_id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		ib = (ImageButton) findViewById(R.id.pin_image);
		// Example: a pin drawable 80 px tall gives 40, so the picked spot is 40 px below the
		// screen center.
		height = ib.getDrawable().getIntrinsicHeight() / 2;

		mapView = (MapView) findViewById(R.id.map_activity);

		// enable double tap zoom
		enableDoubleTap();

		// set up action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Must come after mapView is found, since initMap attaches the location overlay to it.
		initMap(mapView.getController());
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Required by the maps base class; this screen never shows a route.
		return false;
	}

	@Override
	protected void onPause() {
		// Stops location updates while the screen is hidden; onResume turns them back on.
		myLocationOverlay.disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onResume() {
		myLocationOverlay.enableMyLocation();
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Enables double tap display view zoom.
	 */
	private void enableDoubleTap() {

		gDetector = new GestureDetector(getBaseContext(),
				new DoubleTapDetector());

		// Every touch on the map goes to the detector, and the detector's return value is what
		// this listener reports.
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return gDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Handles user clicking on the plus button.
	 * 
	 * @param v
	 */
	public void plus(View v) {
		mapView.getController().zoomIn();
	}

	/**
	 * Handles user clicking on the minus button.
	 * 
	 * @param v
	 */
	public void minus(View v) {
		mapView.getController().zoomOut();
	}

	private class DoubleTapDetector extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// zoomInFixing zooms in one level while keeping the tapped pixel over the same
			// geographic point.
			mapView.getController().zoomInFixing((int) e.getX(),
					(int) e.getY());
			return super.onDoubleTap(e);
		}
	}

	/**
	 * Initializes the maps view and overlay components.
	 * 
	 * @param mapController
	 */
	private void initMap(final MapController mapController) {
		// add my location overlay
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableMyLocation();

		// center the map above my location on the first fix
		myLocationOverlay.runOnFirstFix(new Runnable() {
			public void run() {
				// Runs once, when the overlay gets its first fix; the fix is kept for the position
				// menu item.
				location = myLocationOverlay.getMyLocation();
				// set zoom level
				mapController.setZoom(14);
				// The zoom is set before the projection is taken, so the pixel offset is measured
				// at the final zoom level.
				Projection projection = mapView.getProjection();
				final Point myPositionPoint = projection.toPixels(
						location, null);
				// Centers the map height pixels above the user's position so that position shows
				// under the pin tip; e.g. a position at pixel (240, 400) with height 40 gives a
				// center at (240, 360).
				GeoPoint newCenter = projection.fromPixels(myPositionPoint.x,
						myPositionPoint.y - height);
				mapController.animateTo(newCenter);
			}
		});

		// redraw map
		mapView.invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_map, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the action bar.
			Intent parentActivityIntent = new Intent(this,
					MainActivity.class);
			// CLEAR_TOP brings back an existing MainActivity and drops the activities above it
			// instead of stacking a new copy.
			parentActivityIntent
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(parentActivityIntent);
			break;
		case R.id.position:
			// Same offset as on the first fix; skipped until a fix has set location.
			if (location != null) {
				Projection projection = mapView.getProjection();
				final Point myPositionPoint = projection.toPixels(
						location, null);
				GeoPoint newCenter = projection.fromPixels(
						myPositionPoint.x, myPositionPoint.y - height);
				mapView.getController().animateTo(newCenter);
			}
			break;
		case R.id.donate:
			FlurryAgent.logEvent("Donations opened from Map");
			Intent donationsIntent = new Intent(this, DonationsActivity.class);
			startActivity(donationsIntent);
			break;
		case R.id.info:
			Intent infoIntent = new Intent(this, InfoActivity.class);
			startActivity(infoIntent);
			break;
		case R.id.rate:
			String myUrl = "https://play.google.com/store/apps/details?id=com.galmeren.android.taxiguide";
			Intent urlIntent = new Intent(Intent.ACTION_VIEW);
			urlIntent.setData(Uri.parse(myUrl));
			startActivity(urlIntent);
			break;
		default:
			// Unhandled items go to the base class and keep its return value; every handled case
			// breaks out to return true.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Handles user clicking on the done button.
	 * 
	 * @param v
	 */
	public void done(View v) {
		GeoPoint mapCenter = mapView.getMapCenter();
		Projection projection = mapView.getProjection();
		final Point mapCenterPoint = projection.toPixels(mapCenter, null);
		// Inverse of the first-fix offset: continuing the example, center pixel (240, 360) plus 40
		// gives (240, 400), the user's position if the map was not moved.
		center = projection.fromPixels(mapCenterPoint.x,
				mapCenterPoint.y + height);
		// finish decides the result from center, so center must be set before this call.
		finish();
	}

	@Override
	public void finish() {
		// Back, without done, picks nothing and cancels.
		if (center == null) {
			super.finish();
			return;
		}
		// After done the result is RESULT_OK. When offline, the intent carries no "address text"
		// extra and only a toast is shown.
		Intent data = new Intent();
		Context ctx = getBaseContext();
		if (NetworkUtility.isOnline(getBaseContext())) {
			String address = GeolocationUtility.pointToAddressString(center, ctx,
					Locale.getDefault());
			data.putExtra("address text", address);
		} else {
			Toast.makeText(this,
					getApplicationContext().getResources().getString(
							R.string.internet_connection_problem),
					Toast.LENGTH_SHORT).show();
		}
		// The result has to be set before super.finish for the caller to receive it.
		setResult(RESULT_OK, data);
		super.finish();
	}

}
