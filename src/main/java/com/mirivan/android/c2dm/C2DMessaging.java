package com.mirivan.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mirivan.android.c2dm.impl.C2DMReceiver;
import com.mirivan.android.c2dm.impl.notification.AbstractC2DMStatusNotificationListener;
import com.mirivan.android.c2dm.impl.notification.C2DMStatusNotificationListener;

/**
 * Utility class for the C2DM-related operations, supports registering and unregistering in c2dm with google,
 * checking if C2DM is available on user's device,
 * switching between different states of the c2dm process in application.
 * This class support only c2dm messaging on sdk versions 8 and higher
 * 
 */
public class C2DMessaging {

    private static final String LOG_TAG = C2DMessaging.class.getSimpleName();

    private static final String PREFS_KEY_AUTO_C2DM_CONNECTION = "setAutoC2dmEnabled";

    static final String REGISTER_INTENT_ACTION_NAME = "com.mirivan.android.c2dm.intent.REGISTER";
    static final String UNREGISTER_INTENT_ACTION_NAME = "com.mirivan.android.c2dm.intent.UNREGISTER";

    /**
     * Indicates registration state
     */
    enum RegistrationState {
        /**
         * This is the default state whenever nothing is stored. Its name, like every other
         * constant's, is persisted as a string, so renaming constants breaks previously stored
         * values.
         */
        NOT_REGISTERED,
        /**
         * Application is in the state of the c2dm registration
         */
        REGISTERING,
        /**
         * The state checks treat SHARING as a form of registering.
         */
        SHARING,
        /**
         * Application is currently registered to the c2dm messaging service
         */
        REGISTERED,
        /**
         * Application is in the state of the c2dm unregistration
         */
        UNREGISTERING,
    }

    private static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";

    private static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";

    private static final int REQUIRED_MIN_SDK_VERSION = 8;

    /**
     * Build.VERSION.SDK is the API level as a string, and it is parsed once when the class loads.
     */
    private static final int CURRENT_SDK_VERSION = Integer.parseInt(Build.VERSION.SDK);

    /**
     * These request codes are kept distinct so that the registration and unregistration
     * PendingIntents are not the same PendingIntent.
     */
    private static final int REGISTRATION_PENDING_INTENT_ID = 1 << 30;

    private static final int UNREGISTRATION_PENDING_INTENT_ID = REGISTRATION_PENDING_INTENT_ID + 1;

    private static final String GSF_PACKAGE = "com.google.android.gsf";

    private static final String EXTRA_SENDER = "sender";

    private static final String EXTRA_APPLICATION_PENDING_INTENT = "app";

    private static C2DMStatusNotificationListener sC2dmStatusNotifications;

    private C2DMessaging() {
    }

    /**
     * Start the registration process with the C2DM service.
     * 
     * @param context application context
     * @return success flag. It will be true if device supports c2dm
     */
    public static synchronized boolean register(final Context context) {
        boolean result;
        if (!isAvailable(context)) {
            // Log message and exit registration
            Log.d(LOG_TAG, "C2DM is not available on current device");
            result = false;
        } else {
            final String packageName = context.getPackageName();

            // This does not contact the service directly. It sends an app-internal REGISTER
            // action, restricted to this package, to C2DMBaseReceiver's service. A true result
            // only means the request was queued.
            final Intent registerIntent = new Intent(REGISTER_INTENT_ACTION_NAME);

            registerIntent.setPackage(packageName);

            C2DMBaseReceiver.runIntentInService(context, registerIntent);
            result = true;
        }
        return result;
    }

    static boolean initiateRegistration(final Context context, final String senderId) {
        final RegistrationState state = C2DMPreferencesUtils.getRegistrationState(context);
        // Store the fact that we are registering
        if (!state.equals(RegistrationState.REGISTERING) && !state.equals(RegistrationState.SHARING)) {
            C2DMPreferencesUtils.setRegistrationState(context, RegistrationState.REGISTERING);
        }
        // Start the registration process.
        startRegistrationService(context, senderId);
        return true;
    }

    private static void startRegistrationService(Context context, final String senderId) {
        Log.v(LOG_TAG, "In startRegistrationService()");

        final Intent registrationIntent = new Intent(REQUEST_REGISTRATION_INTENT);
        // The request is restricted to the Google services framework package. The "app"
        // PendingIntent lets the receiving service identify the calling application.
        registrationIntent.setPackage(GSF_PACKAGE);
        registrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT,
                PendingIntent.getBroadcast(context, REGISTRATION_PENDING_INTENT_ID,
                        new Intent(), 0));
        registrationIntent.putExtra(EXTRA_SENDER, senderId);
        context.startService(registrationIntent);
    }

    /**
     * Start the unregistration process for this application.
     * The application will be unregistered from the C2DM/GCM service.
     * 
     * @param context application context 
     * @return always true
     */
    public static synchronized boolean unregister(final Context context) {
        if (!isAvailable(context)) {
            // Log message and exit unregistration
            Log.d(LOG_TAG, "C2DM is not available on current device");

        } else {
            final String packageName = context.getPackageName();

            final Intent unregisterIntent = new Intent(UNREGISTER_INTENT_ACTION_NAME);

            unregisterIntent.setPackage(packageName);

            C2DMBaseReceiver.runIntentInService(context, unregisterIntent);
        }
        return true;
    }
    
    static boolean initiateUnregister(final Context context) {
        final RegistrationState state = C2DMPreferencesUtils.getRegistrationState(context);
        // There is no need to change the state if we are already unregistering or not registered
        if (!state.equals(RegistrationState.UNREGISTERING)
                && !state.equals(RegistrationState.NOT_REGISTERED)) {
            // Set registration state
            C2DMPreferencesUtils.setRegistrationState(context, RegistrationState.UNREGISTERING);
        }
        // start unregistration service
        startUnregistrationService(context);
        return true;
    }

    private static void startUnregistrationService(Context context) {
        Log.v(LOG_TAG, "In startUnregistrationService()");

        final Intent unregIntent = new Intent(REQUEST_UNREGISTRATION_INTENT);
        unregIntent.setPackage(GSF_PACKAGE);
        unregIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT,
                PendingIntent.getBroadcast(context, UNREGISTRATION_PENDING_INTENT_ID,
                        new Intent(), 0));
        context.startService(unregIntent);
    }

    private static boolean checkVersion() {
        // On devices below API level 8, isAvailable returns false without querying PackageManager.
        return CURRENT_SDK_VERSION >= REQUIRED_MIN_SDK_VERSION;
    }

    /**
     * Check if our application is currently not registered in our C2DM messaging services
     * or is in the process of unregistration.
     * This method is not performing real check against the servers, it uses the locally
     * stored c2dm state.
     * 
     * @param context application context
     * @return - true if our application is not registered in the c2dm (or we are in the
     * process of unregistration) false otherwise.
     */
    public static boolean isNotRegisteredOrUnregistering(final Context context) {
        final RegistrationState state = C2DMPreferencesUtils.getRegistrationState(context);
        
        return state.equals(RegistrationState.NOT_REGISTERED)
                || state.equals(RegistrationState.UNREGISTERING);
    }
    
    /**
     * Check if our application is currently registered in our C2DM messaging services
     * or is in the process of registration.
     * This method is not performing real check against the servers, it uses the locally
     * stored c2dm state.
     * 
     * @param context application context
     * @return - true if our application is registered in the c2dm (or we are in the
     * process of registration) false otherwise.
     */
    public static boolean isRegisteredOrRegistering(final Context context) {
        final RegistrationState state = C2DMPreferencesUtils.getRegistrationState(context);
        
        return state.equals(RegistrationState.REGISTERED)
                || state.equals(RegistrationState.REGISTERING)
                || state.equals(RegistrationState.SHARING);
    }
    
    
    /**
     * Check if our application is currently registered in our C2DM messaging services.
     * This method is not performing real check against the servers, it uses the locally
     * stored c2dm state.
     * 
     * @param context application context
     * @return - true if our application is registered in the c2dm, false otherwise.
     */
    public static boolean isRegistered(final Context context) {
        final RegistrationState state = C2DMPreferencesUtils.getRegistrationState(context);
        
        return state.equals(RegistrationState.REGISTERED);
    }
    
    /**
     * Check if our application is currently in the C2DM messaging services registration process.
     * This method is not performing real check against the servers, it uses the locally
     * stored c2dm state.
     * 
     * @param context application context
     * @return - true if our application is currently in registration process
     */
    public static boolean isRegistering(Context context) {
        final RegistrationState state = C2DMPreferencesUtils.getRegistrationState(context);
        
        return state.equals(RegistrationState.REGISTERING)
                || state.equals(RegistrationState.SHARING);
    }
    
    /**
     * Check if our application is currently not registered with our C2DM messaging services.
     * This method is not performing real check against the servers, it uses the locally
     * stored c2dm state.
     * 
     * @param context application context
     * @return - true if our application is currently not registered 
     */
    public static boolean isNotRegistered(final Context context) {
        final RegistrationState state = C2DMPreferencesUtils.getRegistrationState(context);
        
        return state.equals(RegistrationState.NOT_REGISTERED);
    }

    /**
     * Check if our application is currently in the C2DM messaging services unregistration process.
     * This method is not performing real check against the servers, it uses the locally
     * stored c2dm state.
     * 
     * @param context application context
     * @return - true if our application is currently in unregistration process
     */
    public static boolean isUnregistering(final Context context) {
        final RegistrationState state = C2DMPreferencesUtils.getRegistrationState(context);
        
        return state.equals(RegistrationState.UNREGISTERING);
    }

    /**
     * Check if C2DM messaging is supported on the current device.
     * 
     * @param context - application context
     * @return true if C2DM messaging service is supported
     */
    public static boolean isAvailable(final Context context) {
        boolean result = false;
        if (!checkVersion()) {
            Log.d(LOG_TAG, "Version id is not supported: min = " + REQUIRED_MIN_SDK_VERSION
                    + ", current = " + CURRENT_SDK_VERSION);

        } else {
            // Check whether a service exists that can handle the registration intent.
            final Intent registrationIntent = new Intent(REQUEST_REGISTRATION_INTENT);
            registrationIntent.setPackage(GSF_PACKAGE);
            registrationIntent.putExtra(EXTRA_APPLICATION_PENDING_INTENT,
                    PendingIntent.getBroadcast(context, REGISTRATION_PENDING_INTENT_ID,
                            new Intent(), 0));

            final PackageManager pm = context.getPackageManager();
            // A null result means no service in the framework package handles the registration
            // action.
            final ResolveInfo ri = pm.resolveService(registrationIntent, 0);
            if (ri == null) {
                Log.d(LOG_TAG,
                        "No service found for the intent with action = "
                                + REQUEST_REGISTRATION_INTENT + ", package = " + GSF_PACKAGE);
            } else {
                result = true;
            }
        }
        return result;
    }
        
    //TODO: move to the inner class
    public synchronized static void autoRegistering(final Context context) {
        if (C2DMessaging.isNotRegistered(context) && getAutoStartEnabled(context)) {

            // The listener is created once per process and reused on later calls. Its runnables
            // capture the context from the first call.
            if (C2DMessaging.sC2dmStatusNotifications == null) {
                C2DMessaging.sC2dmStatusNotifications = new AbstractC2DMStatusNotificationListener() {
                    private final Runnable mOnRegisteredRunnable = new Runnable() {
                        public void run() {
                            SharedPreferences prefs = PreferenceManager
                                    .getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = prefs.edit();
                            // On success, this turns on the "c2dmEnabledPref" flag in the default
                            // preferences and disables further automatic attempts.
                            editor.putBoolean("c2dmEnabledPref", true);
                            editor.commit();
                            C2DMessaging.setAutoStartEnabled(context, false);
                        }
                    };

                    public Runnable getOnUnregisteredRunnable() {
                        return mOnUnregisteredRunnable;
                    }

                    private final Runnable mOnUnregisteredRunnable = new Runnable() {
                        public void run() {
                            SharedPreferences prefs = PreferenceManager
                                    .getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("c2dmEnabledPref", false);
                            editor.commit();
                            C2DMessaging.setAutoStartEnabled(context, false);
                        }
                    };

                    /**
                     * @return the mOnRegisteredRunnable
                     */
                    public Runnable getOnRegisteredRunnable() {
                        return mOnRegisteredRunnable;
                    }

                    private final Runnable mOnErrorRunnable = new Runnable() {
                        public void run() {
                            SharedPreferences prefs = PreferenceManager
                                    .getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("c2dmEnabledPref", false);
                            editor.commit();
                            // On error, auto start stays enabled so that the next autoRegistering
                            // call will try again.
                            C2DMessaging.setAutoStartEnabled(context, true);
                        }
                    };

                    /**
                     * @return the mOnErrorRunnable
                     */
                    @Override
                    protected Runnable getOnErrorRunnable() {
                        return mOnErrorRunnable;
                    }
                };

            }
            
            if (C2DMessaging.sC2dmStatusNotifications != null) {
                // The same listener instance is passed in on every eligible call.
                C2DMReceiver.addStatusNotificationListener(C2DMessaging.sC2dmStatusNotifications);
            }
            
            // If C2DM is unavailable, auto start is turned off so that later calls stop trying.
            if (!C2DMessaging.register(context)) {
                C2DMessaging.setAutoStartEnabled(context, false);
            }
        }
    }
    
    public static void setAutoStartEnabled(
            Context context,
            boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_KEY_AUTO_C2DM_CONNECTION, value);
        editor.commit();
    }

    public static boolean getAutoStartEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);

        // Automatic registering is enabled by default
        return prefs.getBoolean(PREFS_KEY_AUTO_C2DM_CONNECTION, true);
    }
}
