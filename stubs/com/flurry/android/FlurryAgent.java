/*
 * Stand-in for the Flurry analytics library, an outside reporting service that is not rebuilt
 * here: it sends nothing and only writes each call to the log so that the app's code runs.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "start session");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "end session");
    }

    public static void onEvent(String event) {
        Log.d(TAG, "event " + event);
    }

    public static void onEvent(String event, Map<String, ?> parameters) {
        Log.d(TAG, "event " + event + " " + parameters);
    }

    /**
     * The timed flag is ignored here, so no event duration is measured.
     */
    public static void logEvent(String event, boolean timed) {
        Log.d(TAG, "event " + event);
    }

    public static void logEvent(String event, Map<String, String> parameters, boolean timed) {
        Log.d(TAG, "event " + event + " " + parameters);
    }

    public static void endTimedEvent(String event) {
        Log.d(TAG, "end event " + event);
    }
}
