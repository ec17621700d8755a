/*
 * Stand-in for the Localytics analytics session, an outside reporting service that is not rebuilt
 * here: it sends nothing and only writes each call to the log so that the app's code runs.
 */
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class LocalyticsSession {

    private static final String TAG = "LocalyticsSession";

    public LocalyticsSession(Context context) {
    }

    public void open() {
        Log.d(TAG, "open");
    }

    public void close() {
        Log.d(TAG, "close");
    }

    public void upload() {
        Log.d(TAG, "upload");
    }

    public void tagScreen(String screen) {
        Log.d(TAG, "screen " + screen);
    }

    public void tagEvent(String event) {
        Log.d(TAG, "event " + event);
    }

    public void tagEvent(String event, Map<String, String> attributes) {
        Log.d(TAG, "event " + event + " " + attributes);
    }
}
