/*
 * Stand-in for the Crittercism crash reporting library, an outside reporting service that is not
 * rebuilt here: it sends nothing and only writes each call to the log so that the app's code runs.
 */
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public final class Crittercism {

    private static final String TAG = "Crittercism";

    /**
     * Unlike the real init, this installs no crash handler, so uncaught exceptions go unreported.
     */
    public static void init(Context context, String appId) {
        Log.d(TAG, "init");
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        Log.d(TAG, breadcrumb);
    }

    public static void logHandledException(Throwable throwable) {
        Log.d(TAG, "handled exception", throwable);
    }
}
