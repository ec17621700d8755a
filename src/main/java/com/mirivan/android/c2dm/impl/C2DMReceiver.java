/*
 * Receives C2DM callbacks and passes registration results to status listeners kept in one static,
 * synchronized list, so a preference that added itself hears about them whichever receiver
 * instance handles the event. The sender id and backend URL formats come from string resources
 * named by the keys below. Temporary outages of the backend or the Google service are retried
 * under one static counter, which successes and errors reset. Incoming messages are handed to
 * NotificationsUtils.
 */
package com.mirivan.android.c2dm.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mirivan.android.c2dm.C2DMBaseReceiver;
import com.mirivan.android.c2dm.impl.notification.C2DMStatusNotificationListener;
import com.mirivan.android.c2dm.impl.utils.NotificationsUtils;
import com.mirivan.android.c2dm.impl.utils.ResourcesUtils;

import java.util.LinkedList;
import java.util.List;

public class C2DMReceiver extends C2DMBaseReceiver {

    private static final String KEY_C2DM_BACKEND_REGISTER_SERVICE_URL_FORMAT = "c2dm_backend_register_service_url_format";

    private static final String KEY_C2DM_BACKEND_UNREGISTER_SERVICE_URL_FORMAT = "c2dm_backend_unregister_service_url_format";

    private static final String KEY_C2DM_SENDER_ID = "c2dm_sender_id";

    private static final String LOG_TAG = C2DMReceiver.class.getSimpleName();

    private static final int DEFAULT_RETRY_TIME_MILLIS = 2000;

    /**
     * Static so that listeners added from the UI outlive any single receiver instance; every
     * access locks on the list itself.
     */
    private static final List<C2DMStatusNotificationListener> sNotifications = new LinkedList<C2DMStatusNotificationListener>();

    /**
     * Counts consecutive retries for backend and Google-service failures together, so a mix of the
     * two shares one limit of three.
     */
    private static int sServiceConnectionRetryNum = 0;

    public static void addStatusNotificationListener(C2DMStatusNotificationListener statusNotification) {
        synchronized (sNotifications) {
            Log.v(LOG_TAG, "In addStatusNotificationListener(): C2DM status notification listener added: " + statusNotification);
            sNotifications.add(statusNotification);
        }
    }

    public static void removeStatusNotificationListener(C2DMStatusNotificationListener statusNotification) {
        synchronized (sNotifications) {
            Log.v(LOG_TAG, "In removeStatusNotificationListener(): C2DM status notification listener removed: " + statusNotification);
            sNotifications.remove(statusNotification);
        }
    }

    @Override
    protected String getBackendRegistrationUrlFormat(Context context) {
        return ResourcesUtils.getStringResource(KEY_C2DM_BACKEND_REGISTER_SERVICE_URL_FORMAT, context);
    }

    @Override
   	protected String getBackendUnregistrationUrlFormat(Context context) {
        return ResourcesUtils.getStringResource(KEY_C2DM_BACKEND_UNREGISTER_SERVICE_URL_FORMAT, context);
    }

    @Override
   	protected String getSenderId(Context context) {
        return ResourcesUtils.getStringResource(KEY_C2DM_SENDER_ID, context);
    }

    /**
     * The return value is a retry delay in milliseconds, or -1 to stop retrying. The first three
     * calls return 2000, and the fourth reports BACKEND_COMMUNICATION_ERROR to listeners and
     * returns NO_RETRY.
     */
    @Override
    protected int onBackendNotAvailable(Context context, boolean isShareOperation) {
        Log.v(LOG_TAG, "In onBackendNotAvailable(): isShareOperation = " + isShareOperation);
        int retry;
        // Starting from 0, calls one to three raise the counter to 1, 2 and 3 and ask for a retry
        // after 2000 ms; the fourth sees 3, reports the error and resets, so the next outage
        // starts a fresh count.
        if (sServiceConnectionRetryNum >= 3) {
            onError(context, BACKEND_COMMUNICATION_ERROR);
            sServiceConnectionRetryNum = 0;
            retry = NO_RETRY;
        } else {
            sServiceConnectionRetryNum++;
            retry = DEFAULT_RETRY_TIME_MILLIS;
        }
        return retry;
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.w(LOG_TAG, "In onError(): errorId = " + errorId);

        // Any error ends the current attempt, so the next outage gets a full set of retries.
        sServiceConnectionRetryNum = 0;

        // Listeners are called while the lock is held, so add or remove calls from other threads
        // wait until the loop finishes.
        synchronized (sNotifications) {
            Log.v(LOG_TAG, "In onError(): # of listeners to notify = " + sNotifications.size());
            for (C2DMStatusNotificationListener statusNotification : sNotifications) {
                statusNotification.onError(errorId);
            }
        }
    }

    /**
     * Uses the same shared counter and limit as onBackendNotAvailable: up to three retries 2000 ms
     * apart, then an error with NO_RETRY.
     */
    @Override
    protected int onGoogleServiceNotAvailable(Context context, boolean isRegisterOperation) {
        Log.v(LOG_TAG, "In onGoogleServiceNotAvailable(): isRegisterOperation = " + isRegisterOperation);
        int retry;
        if (sServiceConnectionRetryNum >= 3) {
            onError(context, ERR_SERVICE_NOT_AVAILABLE);
            sServiceConnectionRetryNum = 0;
            retry = NO_RETRY;
        } else {
            sServiceConnectionRetryNum++;
            retry = DEFAULT_RETRY_TIME_MILLIS;
        }
        return retry;
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.v(LOG_TAG, "In onMessage()");
        // Message payloads never reach the status listeners; they go only to NotificationsUtils.
        NotificationsUtils.processNotification(context, intent);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.v(LOG_TAG, "In onRegistered(): registrationId = " + registrationId);

        // A successful registration also clears any retries counted during this attempt.
        sServiceConnectionRetryNum = 0;

        synchronized (sNotifications) {
            Log.v(LOG_TAG, "In onRegistered(): # of listeners to notify = " + sNotifications.size());
            for (C2DMStatusNotificationListener statusNotification : sNotifications) {
                statusNotification.onRegistered();
            }
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.v(LOG_TAG, "In onUnregistered(): registrationId = " + registrationId);

        // Unregistering resets the shared retry counter in the same way, then calls onUnregistered
        // on each listener under the list lock.
        sServiceConnectionRetryNum = 0;

        synchronized (sNotifications) {
            Log.v(LOG_TAG, "In onUnregistered(): # of listeners to notify = " + sNotifications.size());
            for (C2DMStatusNotificationListener statusNotification : sNotifications) {
                statusNotification.onUnregistered();
            }
        }
    }
}
