/* Stand-in for the Flurry analytics SDK, which cannot be had here: it writes each call to the log. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	/**
	 * This stub ignores context and apiKey; Flurry would start a real session.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end");
	}

	public static void logEvent(String event, Map<String, String> parameters) {
		Log.i(TAG, event + " " + parameters);
	}
}
