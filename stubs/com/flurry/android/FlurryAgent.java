package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK (the served versions lack onStartSession(Context,
 * String)): sends nothing anywhere, only writes each call to the log.
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session started: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session ended: " + context.getClass().getSimpleName());
	}

	public static void setUserId(String userId) {
		Log.d(TAG, "user: " + userId);
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, "event: " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "event: " + eventId + " " + parameters);
	}

}
