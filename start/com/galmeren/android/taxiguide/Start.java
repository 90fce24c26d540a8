/*
 * Drives the app by hand inside Robolectric: main runs the nested Session class through JUnit, and
 * its one test points the app's API base at the replacement maps server, opens MainActivity and
 * loops over standard input. Each command acts on the top of a back stack that Session keeps
 * itself. settle() then runs queued main-thread work and carries out the starts, finishes and
 * results that followed, and show() prints the top screen, or its dialog, as text. The stack and
 * forResult lists run in parallel and are always pushed and popped together.
 */
package com.galmeren.android.taxiguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galmeren.android.taxiguide.util.ApiConnectionUtility;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import webservices.MapsServer;

/**
 * The start: runs the app from MainActivity in Robolectric, its host here, with the map web
 * services' replacement server, prints what the screen shows, and takes a user's commands, one a
 * line, on standard input (README.md lists them).
 */
public class Start {

	/**
	 * The process exit code is 0 only if Session's test passed; each failure's trace goes to
	 * standard error.
	 */
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = new JUnitCore().run(Session.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// the replacement server's thread would keep the JVM alive
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Session {

		/**
		 * Open activities, bottom first; forResult[i] tells whether stack[i] was started with a
		 * request code, and so whether its result goes back down.
		 */
		private final List<ActivityController<? extends Activity>> stack =
				new ArrayList<ActivityController<? extends Activity>>();
		private final List<Boolean> forResult = new ArrayList<Boolean>();
		/**
		 * Toasts already reported, so each step prints only a toast that is new, and of several
		 * new ones only the latest.
		 */
		private int toasts;
		/**
		 * The info saved at the first offline or online command, for online to put back.
		 */
		private NetworkInfo network;

		@Test
		public void run() throws Exception {
			System.setProperty(ApiConnectionUtility.API_BASE_PROPERTY, MapsServer.start());
			// AsyncTask background work runs inline on the calling thread, so each request
			// completes within its step and only its result waits on the main looper for settle().
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			// the device's network location is on
			shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
					.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
			open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), false);
			settle();
			show();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			// back on the first screen closes the app
			for (String line = in.readLine(); line != null && !"quit".equals(line.trim()) && !top().isFinishing();
					line = in.readLine()) {
				if (line.trim().isEmpty()) {
					continue;
				}
				System.out.println("> " + line.trim());
				// Errors such as a bad number, a name not on screen or a failed cast are printed
				// and the session goes on.
				try {
					command(line.trim().split("\\s+", 2));
					settle();
				} catch (RuntimeException e) {
					System.out.println("! " + e);
				}
				show();
			}
		}

		/**
		 * c holds the command word and the rest; rest is split once more, so in "type
		 * origin_autocomplete Václavské náměstí" args[1] keeps its inner space.
		 */
		private void command(String[] c) {
			Activity activity = top();
			String rest = c.length > 1 ? c[1] : "";
			String[] args = rest.split("\\s+", 2);
			Context app = RuntimeEnvironment.getApplication();
			switch (c[0]) {
			case "show":
				break;
			// Tab indexes count from 0; a screen without that action bar fails the cast.
			case "tab":
				((SherlockFragmentActivity) activity).getSupportActionBar().setSelectedNavigationItem(Integer.parseInt(rest));
				break;
			case "type":
				TextView field = (TextView) find(args[0], 0);
				// Focus makes describe() list this field's suggestions.
				field.requestFocus();
				field.setText("");
				// a key at a time, as a user types
				for (char ch : (args.length > 1 ? args[1] : "").toCharArray()) {
					field.append(String.valueOf(ch));
					// Settling after each character lets the work that edit starts finish before
					// the next key.
					settle();
				}
				break;
			case "choose":
				View chooser = find(args[0], 0);
				int item = Integer.parseInt(args[1]);
				if (chooser instanceof Spinner) {
					((Spinner) chooser).setSelection(item);
				} else {
					AutoCompleteTextView suggestions = (AutoCompleteTextView) chooser;
					// The chosen suggestion becomes the text; losing focus stops describe()
					// listing suggestions.
					suggestions.setText(String.valueOf(suggestions.getAdapter().getItem(item)));
					suggestions.clearFocus();
				}
				break;
			case "click":
				// A trailing number picks among matches from 0: "click Search 1" is the second
				// view called Search. The pattern matches every input.
				Matcher m = Pattern.compile("(.*?)(?:\\s+(\\d+))?").matcher(rest);
				m.matches();
				find(m.group(1), m.group(2) == null ? 0 : Integer.parseInt(m.group(2))).performClick();
				break;
			case "menu":
				int id = "up".equals(rest) ? android.R.id.home : app.getResources().getIdentifier(rest, "id", app.getPackageName());
				shadowOf(activity).clickMenuItem(id);
				break;
			case "location":
				Location location = new Location(LocationManager.NETWORK_PROVIDER);
				location.setLatitude(Double.parseDouble(args[0]));
				location.setLongitude(Double.parseDouble(args[1]));
				location.setAccuracy(20);
				location.setTime(System.currentTimeMillis());
				location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
				break;
			case "drag":
				// Press at the centre, one move by DX, DY, then release: MapView takes the press
				// as its last point, so the move's offset is what recentres it.
				View map = find("map_activity", 0);
				float x = map.getWidth() / 2f;
				float y = map.getHeight() / 2f;
				long t = SystemClock.uptimeMillis();
				map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				x += Float.parseFloat(args[0]);
				y += Float.parseFloat(args[1].trim());
				map.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, y, 0));
				map.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y, 0));
				break;
			case "back":
				// A showing dialog takes the back press first, as it would on a device.
				Dialog dialog = dialog();
				if (dialog != null) {
					dialog.cancel();
				} else if (activity instanceof FragmentActivity) {
					activity.onBackPressed();
				} else {
					// a device's back finishes a plain activity through its own finish(), which
					// Robolectric's onBackPressed skips
					activity.finish();
				}
				break;
			case "offline":
			case "online":
				ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (network == null) {
					network = cm.getActiveNetworkInfo();
				}
				shadowOf(cm).setActiveNetworkInfo("online".equals(c[0]) ? network : null);
				break;
			default:
				System.out.println("? commands: show, tab N, type ID TEXT, choose ID N, click ID-OR-TEXT [N], "
						+ "menu ID|up, location LAT LON, drag DX DY, back, offline, online, quit");
			}
		}

		/**
		 * The stack is never empty while commands run: run() opens MainActivity first and each
		 * clear-top pop in settle() is followed by an open().
		 */
		private Activity top() {
			return stack.get(stack.size() - 1).get();
		}

		/**
		 * Covers the current top (pause, stop), then builds the intent's component class and takes
		 * it through setup() to resumed.
		 */
		private void open(Intent intent, boolean result) {
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			Class<? extends Activity> type;
			try {
				type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			stack.add(Robolectric.buildActivity(type, intent).setup());
			forResult.add(result);
		}

		/**
		 * Runs what is due on the main thread, starts the activities that were asked for and
		 * closes the finished ones, handing their results back, as the system would.
		 */
		private void settle() {
			// One finish or start per pass, until a pass finds neither, so chains of starts are
			// followed to the end.
			for (boolean busy = true; busy;) {
				// Runs main-looper work due in the next simulated second, such as posted task
				// results.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				Activity activity = top();
				// startActivity reaches startActivityForResult with request code -1, so only a
				// code of 0 or more means the started activity owes this one a result.
				ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
				Intent next = shadowOf(activity).getNextStartedActivity();
				// A finished activity comes off the stack unless it is the last; the last one ends
				// the run loop instead.
				if (activity.isFinishing() && stack.size() > 1) {
					ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
					boolean result = forResult.remove(forResult.size() - 1);
					done.pause().stop().destroy();
					// As on a device, the result reaches the uncovered activity before it restarts
					// and resumes.
					if (result) {
						shadowOf(top()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
								shadowOf(activity).getResultIntent());
					}
					stack.get(stack.size() - 1).restart().resume();
				} else if (next != null && next.getComponent() != null
						&& next.getComponent().getPackageName().equals(activity.getPackageName())) {
					// Clear-top destroys the first instance of the target class and all above it
					// before a new one opens: [A, B, C] with a clear-top start of A leaves just a
					// fresh A.
					if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
						for (int i = 0; i < stack.size(); i++) {
							if (stack.get(i).get().getClass().getName().equals(next.getComponent().getClassName())) {
								while (stack.size() > i) {
									stack.remove(stack.size() - 1).pause().stop().destroy();
									forResult.remove(forResult.size() - 1);
								}
							}
						}
					}
					open(next, asked != null && asked.requestCode >= 0);
				} else if (next != null) {
					System.out.println("-> outside the app: " + next.getAction() + " " + next.getDataString());
				} else {
					busy = false;
				}
			}
		}

		private Dialog dialog() {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() ? dialog : null;
		}

		/**
		 * A showing dialog replaces the activity's content as the one root, so find() and show()
		 * see nothing behind it.
		 */
		private List<View> roots() {
			List<View> roots = new ArrayList<View>();
			Dialog dialog = dialog();
			roots.add(dialog != null ? dialog.getWindow().getDecorView() : top().findViewById(android.R.id.content));
			return roots;
		}

		/**
		 * Returns the n-th match, counted from 0, in depth-first order over visible views.
		 */
		private View find(String name, int n) {
			List<View> found = new ArrayList<View>();
			for (View root : roots()) {
				collect(root, name, found);
			}
			if (found.size() <= n) {
				throw new IllegalArgumentException("nothing on the screen is called " + name + (n > 0 ? " " + n : ""));
			}
			return found.get(n);
		}

		private void collect(View v, String name, List<View> found) {
			if (!visible(v)) {
				return;
			}
			String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
			// A name matches a view's id resource name exactly, or its text or content description
			// ignoring case.
			if (name.equals(idName(v)) || name.equalsIgnoreCase(text) || name.equalsIgnoreCase(
					String.valueOf(v.getContentDescription()))) {
				found.add(v);
			}
			if (v instanceof ViewGroup && !(v instanceof Spinner)) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					collect(((ViewGroup) v).getChildAt(i), name, found);
				}
			}
		}

		/**
		 * Pages lie side by side, one width apart, so with 480-pixel pages the one at left 960
		 * shows only while item 2 is current.
		 */
		private static boolean visible(View v) {
			// of the pager's pages, only the current one is on the screen
			return v.isShown() && (!(v.getParent() instanceof ViewPager)
					|| v.getLeft() == ((ViewPager) v.getParent()).getCurrentItem() * v.getWidth());
		}

		/**
		 * No id, or an id with no resource entry (the lookup throws), gives an empty name.
		 */
		private static String idName(View v) {
			try {
				return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				return "";
			}
		}

		private void show() {
			Activity activity = top();
			StringBuilder title = new StringBuilder("== " + activity.getTitle());
			if (activity instanceof SherlockFragmentActivity) {
				ActionBar bar = ((SherlockFragmentActivity) activity).getSupportActionBar();
				for (int i = 0; i < bar.getTabCount(); i++) {
					boolean selected = bar.getSelectedNavigationIndex() == i;
					title.append(i == 0 ? "   tabs: " : " | ").append(selected ? "*" : "").append(bar.getTabAt(i).getText())
							.append(selected ? "*" : "");
				}
			}
			System.out.println(title);
			for (View root : roots()) {
				print(root, "  ");
			}
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
		}

		private void print(View v, String indent) {
			if (!visible(v)) {
				return;
			}
			// List rows, except a Spinner's, print as one line "row N: …" with their adapter
			// position; other groups flatten at the same indent, and leaves without a description
			// are dropped.
			if (v.getParent() instanceof AdapterView && !(v.getParent() instanceof Spinner)) {
				StringBuilder row = new StringBuilder();
				line(v, row);
				System.out.println(indent + "row " + ((AdapterView<?>) v.getParent()).getPositionForView(v) + ":" + row);
			} else if (v instanceof ViewGroup && !(v instanceof Spinner)) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					print(((ViewGroup) v).getChildAt(i), indent);
				}
			} else {
				String text = describe(v);
				if (!text.isEmpty()) {
					System.out.println(indent + text);
				}
			}
		}

		private void line(View v, StringBuilder row) {
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					line(((ViewGroup) v).getChildAt(i), row);
				}
			} else if (visible(v) && !describe(v).isEmpty()) {
				row.append(' ').append(describe(v));
			}
		}

		private static String describe(View v) {
			// Microdegrees are divided by 1E6, so a latitude of 50087000 prints as 50.087.
			if (v instanceof MapView) {
				GeoPoint centre = ((MapView) v).getMapCenter();
				return "map: centre " + centre.getLatitudeE6() / 1E6 + "," + centre.getLongitudeE6() / 1E6 + ", zoom "
						+ ((MapView) v).getZoomLevel();
			} else if (v instanceof Spinner) {
				return idName(v) + ": <" + ((Spinner) v).getSelectedItem() + ">";
			} else if (v instanceof EditText) {
				EditText field = (EditText) v;
				StringBuilder text = new StringBuilder(idName(v) + ": \"" + field.getText() + "\"");
				if (field.getHint() != null) {
					text.append(" (").append(field.getHint()).append(")");
				}
				// the suggestions drop down under the field being typed in
				ListAdapter adapter = v instanceof AutoCompleteTextView && v.isFocused()
						? ((AutoCompleteTextView) v).getAdapter() : null;
				for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
					text.append(i == 0 ? "\n      suggestions: " : "\n                   ").append(i).append(". ")
							.append(adapter.getItem(i));
				}
				return text.toString();
			} else if (v instanceof Button) {
				return "[" + ((Button) v).getText() + "]";
			} else if (v instanceof TextView) {
				return ((TextView) v).getText().toString();
			} else if (v instanceof ImageButton) {
				return "[" + v.getContentDescription() + "]";
			}
			return "";
		}
	}

}
