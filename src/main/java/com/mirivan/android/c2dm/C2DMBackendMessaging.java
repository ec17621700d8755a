package com.mirivan.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Supports communication with the Backend App Server.
 *
 */
public class C2DMBackendMessaging {
    private static final String LOG_TAG = C2DMBackendMessaging.class.getSimpleName();
    private static final int BACKEND_CONNECTION_TIMEOUT_MILLIS = 10000; // timeout for stablishing connection with the Backend Server
    private static final int BACKEND_SO_TIMEOUT_MILLIS = 10000;         // timeout for waiting data for reading (after connection was already established).
    private static final String BACKEND_APP_ID_PARAM_NAME = "app";      // id of the current application. Used to identify the right application from the Backend Server
    private static final String BACKEND_REGISTRATION_ID_PARAM_NAME = "registrationID";  //registration from Android Cloud to Device Messaging
    static final String SHARE_INTENT_ACTION_NAME = "com.mirivan.android.c2dm.intent.backend.SHARE_REGISTRATION_ID";    // intent of this name indicates to share registration_id with Backend Server
    static final String REMOVE_INTENT_ACTION_NAME = "com.mirivan.android.c2dm.intent.backend.REMOVE_REGISTRATION_ID"; // intent of this name indicates to remove registration_id from the Backend Server
    static final String EXTRA_REGISTRATION_ID = "registation_id";   // key that stores the registration id at the intents of above names.

    private C2DMBackendMessaging() {}

    /**
     * The share runs later in the receiver service, which reads the id from preferences, not from
     * this intent.
     */
    static void shareWithBackend(Context ctx) {
        // Prepare the proper Intent and run it in the service
        String packageName = ctx.getPackageName();
        Intent intent = new Intent(SHARE_INTENT_ACTION_NAME);
        intent.setPackage(packageName);
        C2DMBaseReceiver.runIntentInService(ctx, intent);
    }

    static void removeFromBackend(Context ctx) {
        // Prepare the proper Intent and run it in the service
        String packageName = ctx.getPackageName();
        Intent intent = new Intent(REMOVE_INTENT_ACTION_NAME);
        intent.setPackage(packageName);
        C2DMBaseReceiver.runIntentInService(ctx, intent);
    }

    /**
     * Sends notification to the Backend Server.
     * 
     * @param  url      url for the call
     * @throws IOException
     * @throws ClientProtocolException
     * @throws HttpResponseException
     */
    static void makeBackendRequest(String url) throws HttpResponseException,
    ClientProtocolException, IOException {
        Log.d(LOG_TAG, "Making and http get call, url = " + url );
        // Both timeouts are ten seconds, so one call can block for about twenty seconds before
        // failing.
        HttpParams connectionParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(connectionParams, BACKEND_CONNECTION_TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(connectionParams, BACKEND_SO_TIMEOUT_MILLIS);
        HttpClient client = new DefaultHttpClient(connectionParams);
        HttpGet httpGet = new HttpGet( url );
        try {
            // throws IOException, ClientProtocolException
            HttpResponse response = client.execute(httpGet);
            int responseCode = response.getStatusLine().getStatusCode();
            // Any status outside 200 to 299 throws, and callers treat that like any other IOException.
            if((responseCode/100) != 2){
                throw new HttpResponseException(responseCode,
                        " Not valid response code for url = "+ url);
            }
        } finally {
            // The client is made for this one call, so its connections are released with it.
            client.getConnectionManager().shutdown();
        }
    }
}
