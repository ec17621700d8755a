/*
 * Publishes the application context to the ContextHolder singleton at process start, so code
 * without a Context of its own can fetch it. Low memory is only logged.
 */
package com.mirivan.android.common;

import android.app.Application;
import android.util.Log;

public class CoreApplication extends Application {
    public static final String TAG = CoreApplication.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHolder.getInstance().setContext(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "low memory");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
