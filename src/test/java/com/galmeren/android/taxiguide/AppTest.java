/*
 * Gives every test the same host. Before each test, map web service calls go to a local
 * replacement server through the API base property, background tasks run at once, and the network
 * location provider is on. Static helpers start activities, switch tabs, feed location fixes, find
 * views by text and read started intents. Most of them end by running the main looper for a
 * second, so posted work settles before assertions. hold and release let a test delay background
 * tasks and run them later.
 */
package com.galmeren.android.taxiguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeren.android.taxiguide.util.ApiConnectionUtility;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webservices.MapsServer;

/**
 * The host as the start sets it up: the map web services' replacement server, background tasks
 * run in turn, and the device's network location on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void setUpHost() throws IOException {
		// From here on, every ApiConnectionUtility call goes to the server's base instead of the
		// real host.
		System.setProperty(ApiConnectionUtility.API_BASE_PROPERTY, MapsServer.start());
		// Each task runs on the calling thread at once, so background work finishes inside the
		// call that started it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	static void idle() {
		// One second of main looper time lets posted messages, such as task results, run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Holds the background tasks started from here on, until they are released. */
	static List<Runnable> hold() {
		List<Runnable> held = new ArrayList<Runnable>();
		// Tasks are collected instead of run until release restores direct running.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	static void release(List<Runnable> held) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Held tasks run in the order they were started, and the looper then delivers their
		// results.
		for (Runnable task : new ArrayList<Runnable>(held)) {
			task.run();
		}
		idle();
	}

	static MainActivity start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		idle();
		return activity;
	}

	static void selectTab(MainActivity activity, int position) {
		activity.getSupportActionBar().setSelectedNavigationItem(position);
		idle();
	}

	static Fragment page(MainActivity activity, int position) {
		// The same tag FragmentPagerAdapter gives a page, which MainActivity.search also uses for
		// page 0.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		// The fix goes to the listeners registered with the shadow location manager.
		shadowOf(locationManager()).simulateLocation(location);
		idle();
	}

	/** The activity that the given one started last, asserted to be of that type, set up. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Takes the intent off the started queue, so a second call sees the next one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from that very intent, so its extras reach the new activity.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The first view below root that shows the text. */
	static View withText(View root, String text) {
		// Searches depth first with children in order, so the first match in layout order wins;
		// returns null when nothing matches.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
