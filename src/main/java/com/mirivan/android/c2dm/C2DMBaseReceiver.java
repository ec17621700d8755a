package com.mirivan.android.c2dm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.mirivan.android.c2dm.C2DMessaging.RegistrationState;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Base class for handling C2DM intents in a background IntentService.
 * 
 * In particular: - Initiates C2DM registration, unregistration and sends
 * registration_id to the Backend Server. - Keeps the WakeLock while the service
 * handles an intent. It gets released after the intent has been handled. -
 * Derived class MUST have Default Constructor - Derived class MUST
 * implement abstract methods.
 */
public abstract class C2DMBaseReceiver extends IntentService {
	public static final String ERR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	public static final String ERR_ACCOUNT_MISSING = "ACCOUNT_MISSING";
	public static final String ERR_AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";
	public static final String ERR_TOO_MANY_REGISTRATIONS = "TOO_MANY_REGISTRATIONS";
	public static final String ERR_INVALID_SENDER = "INVALID_SENDER";
	public static final String ERR_PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR";
	public static final String ERR_INVALID_PARAMETERS = "INVALID_PARAMETERS";

	// Indicates that there is problem with Backend Server Communication
	public static final String BACKEND_COMMUNICATION_ERROR = "BACKEND_COMMUNICATION_ERROR";

	// Returning this number from onBackendNotAvailable,
	// onGoogleServiceNotAvailable forces to give up retries.
	protected static final int NO_RETRY = -1;

	// Retry time used when onBackendNotAvailable or
	// onGoogleServiceNotAvailable returns a non-positive value other than
	// NO_RETRY.
	protected static final int DEFAULT_RETRY_TIME_MILLIS = 180000;

	private static final String C2DM_MESSAGE_INTENT = "com.google.android.c2dm.intent.RECEIVE";
	private static final String EXTRA_ERROR = "error";
	private static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String LOG_TAG = C2DMBaseReceiver.class
			.getSimpleName();
	private static final String WAKELOCK_KEY = "MTVN_C2DM_WAKELOCK";
	private static final String THREADS_NAMES = "MTVN_C2DM_THREADS";
	/**
	 * These request codes differ, so share, remove and register alarms never replace one another.
	 */
	private static final int SHARE_PENDING_INTENT_ID = 1 << 30 | 2;
	private static final int REMOVE_PENDING_INTENT_ID = 1 << 30 | 3;
	private static final int REGISTER_PENDING_INTENT_ID = 1 << 30 | 4;

	/**
	 * A single lock is shared by every intent. Each runIntentInService acquire is matched by one
	 * release in onHandleIntent.
	 */
	private static PowerManager.WakeLock sWakeLock;

	/**
	 * Returns the url post format string, which contains %s for app name and
	 * %s for registration id. Example of returned string is:
	 * https://SERVER_NAME:SERVER_PORT/c2dm/registration?app=%s&registrationID=
	 * %s.
	 * 
	 * @param context
	 *            application context
	 * @return url format string for posting applicaiton and registration id to
	 *         the Backend Server
	 */
	protected abstract String getBackendRegistrationUrlFormat(Context context);

	/**
	 * Returns the url post format string, which contains %s for app name and
	 * %s for registration id. Example of returned string is:
	 * https://SERVER_NAME:SERVER_PORT/c2dm/unregistration?app=%s&
	 * registrationID=%s.
	 * 
	 * @param context
	 *            application context
	 * @return url format string for posting applicaiton and registration id to
	 *         the Backend Server
	 */
	protected abstract String getBackendUnregistrationUrlFormat(Context context);

	/**
	 * Returns the sender id.
	 * 
	 * @param context
	 *            application context
	 * @return sender id
	 */
	protected abstract String getSenderId(Context context);

	/**
	 * Called when C2DM message is received
	 * 
	 * @param context
	 *            application context
	 * @param intent
	 *            received message intent
	 */
	protected abstract void onMessage(Context context, Intent intent);

	/**
	 * Called when the registration id has been shared with the Backend Server.
	 * Override this method to receive the registration id.
	 * 
	 * @param context
	 *            application context
	 * @param registrationId
	 *            received registration id.
	 */
	protected void onRegistered(Context context, String registrationId) {
	}

	/**
	 * Called when C2DM reported that the device was unregistered. Override
	 * this method to receive the unregister callback.
	 * 
	 * @param context
	 *            application context
	 * @param registrationId
	 *            the registration id that was removed.
	 */
	protected void onUnregistered(Context context, String registrationId) {
	}

	/**
	 * Called when C2DM returned some error. Override this method to receive
	 * errors from C2DM service.
	 * 
	 * @param context
	 *            application context
	 * @param error
	 *            received error string.
	 */
	protected abstract void onError(Context context, String error);

	/**
	 * Called when C2DM service is not available due to some temporary problem.
	 * Override to supply retry time in milliseconds.
	 * 
	 * @param ctx
	 *            context.
	 * @param registerOperation
	 *            - if the error occurred during registration operation
	 *            registerOperaion will be equal to true. In the case of
	 *            unregistration operation it will be equal to false
	 * @return retry time in milliseconds or NO_RETRY
	 */
	protected int onGoogleServiceNotAvailable(Context ctx,
			boolean registerOperation) {
		// By default this reports the error and gives up, with no retry.
		onError(ctx, ERR_SERVICE_NOT_AVAILABLE);
		return NO_RETRY;
	}

	/**
	 * Called when requester backend app server is not available. Override to
	 * supply retry time in milliseconds.
	 * 
	 * @param ctx
	 *            - context.
	 * @param shareOperation
	 *            - this flag is true if the error occurred during sharing
	 *            of registration id with the backend
	 *            server in other case flag will be false. Should usually allow
	 *            retry if message sharing request was in proccess, but not
	 *            unregistration request.
	 * @return retry time in milliseconds, NO_RETRY if no retry should be
	 *         scheduled
	 */
	protected int onBackendNotAvailable(Context ctx, boolean shareOperation) {
		onError(ctx, BACKEND_COMMUNICATION_ERROR);
		return NO_RETRY;
	}

	public C2DMBaseReceiver() {
		super(THREADS_NAMES);
	}

	/**
	 * Processes the received intent in a background thread and releases the
	 * wake lock acquired in runIntentInService().
	 */
	@Override
	public final void onHandleIntent(Intent intent) {
		try {
			Context ctx = getApplicationContext();
			String action = intent.getAction();
			Log.d(LOG_TAG, "In onHandleIntent(), action = " + action);
			if (action.equals(REGISTRATION_CALLBACK_INTENT)) {
				handleRegistration(ctx, intent);
			} else if (action.equals(C2DM_MESSAGE_INTENT)) {
				onMessage(ctx, intent);
			} else if (action.equals(C2DMessaging.REGISTER_INTENT_ACTION_NAME)) {
				C2DMessaging.initiateRegistration(ctx, getSenderId(ctx));
			} else if (action
					.equals(C2DMessaging.UNREGISTER_INTENT_ACTION_NAME)) {
				C2DMessaging.initiateUnregister(ctx);
			} else if (action.equals(C2DMBackendMessaging.SHARE_INTENT_ACTION_NAME)) {
				handleShareRegistrationIdWithBackend(ctx, intent);
			} else if (action.equals(C2DMBackendMessaging.REMOVE_INTENT_ACTION_NAME)) {
				handleRemoveRegistrationIdFromBackend(ctx, intent);
			}
		} finally {
			// Release the power lock, so phone can go to sleep.
			sWakeLock.release();
		}
	}

	/**
	 * Called when a registration token has been received.
	 * 
	 * Assumes that handleRegistration will be activated only after one of the
	 * following actions: 1. Call C2DMessaging.initiateRegistration 2. Call
	 * C2DMessaging.initiateUnregister (or some other action that will trigger
	 * unregister).
	 */
	private void handleRegistration(final Context ctx, Intent intent) {
		String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(EXTRA_ERROR);
		String removed = intent.getStringExtra(EXTRA_UNREGISTERED);
		String oldRegistrationId = C2DMPreferencesUtils
				.getRegistrationId(ctx);

		Log.d(LOG_TAG, "in handleRegistration(): registrationId = "
				+ registrationId + ", savedRegistrationId = "
				+ oldRegistrationId + ", error = " + error + ", removed = "
				+ removed);

		RegistrationState currentState = C2DMPreferencesUtils.getRegistrationState(ctx);
		// An unregister result is only acted on in the REGISTERED or UNREGISTERING states; in
		// other states it is just logged.
		if (removed != null) {
			if (currentState.equals(RegistrationState.REGISTERING)
					|| currentState.equals(RegistrationState.SHARING)) {
				Log.d(LOG_TAG, "Giving up unregistering as current state = "
						+ currentState.name());
			} else if (currentState.equals(RegistrationState.NOT_REGISTERED)) {
				// Possible race condition between different unregister message
				// (e.g. duplicate intent were sent). Should not normally happen.
				Log.d(LOG_TAG, "Giving up unregistering as current state = "
						+ currentState.name());
			} else {
				if (!currentState.equals(RegistrationState.UNREGISTERING)) {
					Log.e(LOG_TAG, "Invalid state = " + currentState.name()
                            + " during unregistration");
        }
        // Remove registration id, update state and add the id to the
        // list of registration ids that should be removed from Backend.
        // Normal state, just initiated an unregister.
        C2DMPreferencesUtils.clearRegistrationId(ctx);
        C2DMPreferencesUtils.setRegistrationState(
            ctx, RegistrationState.NOT_REGISTERED);
        // A blank old id is not queued for removal from the backend.
        if (oldRegistrationId != null &&
            oldRegistrationId.trim().length() > 0) {
          C2DMPreferencesUtils.addIdToIdsToRemoveList(
              ctx, oldRegistrationId);
          C2DMBackendMessaging.removeFromBackend(ctx);
        }
        onUnregistered(ctx, oldRegistrationId);
      }
    }
    // Registration failed
    else if (error != null) {
      Log.e(LOG_TAG, "Registration error " + error);
      // Errors are only expected while registering or unregistering.
      if (!currentState.equals(RegistrationState.UNREGISTERING) &&
          !currentState.equals(RegistrationState.REGISTERING)) {
        Log.e(LOG_TAG, "Invalid state = " + currentState.name()
            + " on erorr during registering/unregistering");
      }
      // Only SERVICE_NOT_AVAILABLE is retried; every other error resets the state to
      // NOT_REGISTERED.
      if (ERR_SERVICE_NOT_AVAILABLE.equals(error)) {
        int retryMillis = DEFAULT_RETRY_TIME_MILLIS;
        if (currentState.equals(RegistrationState.REGISTERING)) {
          retryMillis = onGoogleServiceNotAvailable(ctx, true);
        } else {
          retryMillis = onGoogleServiceNotAvailable(ctx, false);
        }
        if (retryMillis == NO_RETRY) {
          RegistrationState newState;
          if (currentState.equals(RegistrationState.REGISTERING)) {
            newState = RegistrationState.NOT_REGISTERED;
          } else {
            // Giving up on an unregister retry puts the state back to REGISTERED, even though the
            // id was kept.
            newState = RegistrationState.REGISTERED;
          }
          C2DMPreferencesUtils.setRegistrationState(ctx, newState);
          Log.d(LOG_TAG, "Giving up retry in state = " + currentState.name() + ", newState = " + newState.name());
          return;
        }
        if (retryMillis <= 0) {
          retryMillis = DEFAULT_RETRY_TIME_MILLIS;
        }
        Log.d(LOG_TAG, "Scheduling retry with retryMs = " + retryMillis
            + " for state = " + currentState.name());
        // The same request code is reused, so a newly scheduled retry
        // replaces one that is still pending.
        if (currentState.equals(RegistrationState.REGISTERING)) {
          scheduleAction(ctx,
              C2DMessaging.REGISTER_INTENT_ACTION_NAME,
              retryMillis,
              REGISTER_PENDING_INTENT_ID,
              PendingIntent.FLAG_CANCEL_CURRENT);
        } else if (currentState.equals(RegistrationState.UNREGISTERING)) {
            // Unregister retries use the register request code, so a pending register retry and a
            // pending unregister retry replace each other.
            scheduleAction(ctx,
                C2DMessaging.UNREGISTER_INTENT_ACTION_NAME,
                retryMillis,
                REGISTER_PENDING_INTENT_ID,
                PendingIntent.FLAG_CANCEL_CURRENT);
          } else {
            Log.e(LOG_TAG, "Invalid state = " + currentState.name()
                + " got on erorr = " + ERR_SERVICE_NOT_AVAILABLE);
          }
        } else {
          C2DMPreferencesUtils.setRegistrationState(ctx,
              RegistrationState.NOT_REGISTERED);
          onError(ctx, error);
        }
      }
      // Registration was successful or deleted
      else {
        // If this is unregistration and we are not going to unregister this
        // is normal case. Maybe
        // unregistration succcess intent arrived after we already stopped
        // unregister. Just ignore it.
        if (!currentState.equals(RegistrationState.UNREGISTERING) &&
            !currentState.equals(RegistrationState.NOT_REGISTERED)) {
          boolean renewing = false;
          // A new id that differs from the stored one means a renewal: the old id is queued for
          // removal from the backend. In SHARING the old id is overwritten instead.
          if (oldRegistrationId != null &&
              oldRegistrationId.trim().length() > 0 &&
              !oldRegistrationId.equals(registrationId) &&
              !currentState.equals(RegistrationState.SHARING)) {
            // Record registration id to remove it from the Backend Server and
            // make sure that it is removed from the local storage in case of
            // app restart in the middle of remove.
            C2DMPreferencesUtils.addIdToIdsToRemoveList(ctx,
                oldRegistrationId);
            C2DMPreferencesUtils.clearRegistrationId(ctx);
            C2DMBackendMessaging.removeFromBackend(ctx);
            renewing = true;
          }
          // If it client was not in renewing and not in registering state -
          // it is not possible. In other case registration intent do not
          // expected to arrive.
          if (!renewing &&
              !currentState.equals(RegistrationState.REGISTERING) &&
              !currentState.equals(RegistrationState.SHARING)) {
            Log.e(LOG_TAG, "Invalid state = " + currentState.name()
                + " when new registration id retrieved with renewing = "
                + renewing);
          }
          C2DMPreferencesUtils.setRegistrationId(ctx, registrationId);
          // In SHARING, only the stored id is replaced. The share already in progress, or its
          // retry, sends the id read at that time.
          if (!currentState.equals(RegistrationState.SHARING)) {
            C2DMPreferencesUtils.setRegistrationState(ctx,
                RegistrationState.SHARING);
            C2DMBackendMessaging.shareWithBackend(ctx);
          }
        } else {
          // just ignoring.
          Log.d(LOG_TAG,
              "New id received but we were forced to unregister. "
                  + "Nothing to do here. "
                  + "State = " + currentState.name());
        }
      }
    }

    /**
     * Share registration id with the Backend Server.
     */
    private void handleShareRegistrationIdWithBackend(Context ctx,
        Intent intent) {
      Log.d(LOG_TAG, "in handleShareRegistrationIdWithBackend()");

      RegistrationState currentState =
          C2DMPreferencesUtils.getRegistrationState(ctx);
      // Stale share intents, such as an old retry alarm, are ignored unless the state is still
      // SHARING.
      if (!currentState.equals(RegistrationState.SHARING)) {
        Log.d(LOG_TAG, "Giving up id sharing as current state = "
            + currentState.name());
        return;
      }
      String appID = ctx.getPackageName();
      String registrationId =
          C2DMPreferencesUtils.getRegistrationId(ctx);
      String backendServiceRegistrationUrlFormat =
          getBackendRegistrationUrlFormat(ctx);
      String backendServiceRegistrationUrl =
          String.format(backendServiceRegistrationUrlFormat,
              URLEncoder.encode(appID), URLEncoder
              .encode(registrationId));
      Log.d(LOG_TAG,
          "in handleShareRegistrationIdWithBackend(): "
              + "appID = " + appID + ","
              + " registrationId = "
              + registrationId + ","
              + " backendServiceRegistrationUrl = "
              + backendServiceRegistrationUrl);
      try {
        C2DMBackendMessaging.makeBackendRequest(backendServiceRegistrationUrl);
      } catch (IOException ex) {
        Log.e(LOG_TAG, BACKEND_COMMUNICATION_ERROR, ex);
        int retryMillis = onBackendNotAvailable(ctx, true);
        // If sharing fails for good, the device unregisters, so an id the backend never got is not
        // kept.
        if (retryMillis == NO_RETRY) {
          // If not able to share with Backend server we should
          // not have this registration id and should unregister.
          C2DMPreferencesUtils.setRegistrationState(ctx,RegistrationState.UNREGISTERING);
          Log.d(LOG_TAG,
              "Giving up id sharing with backend. "
                  + "Unregistration from C2DM starting...");
          C2DMessaging.initiateUnregister(ctx);
          return;
        }
        if (retryMillis <= 0) {
          retryMillis = DEFAULT_RETRY_TIME_MILLIS;
        }
        Log.d(LOG_TAG,
            "Scheduling backend registration id sharing retry with "
                + "retryMs = " + retryMillis);
        // Retry operation will give to the action the same id, so
        // if operation will be performed by two alarms - last
        // executed scheduleAction() cancels one that was scheduled
        // previously.
        scheduleAction(ctx,
            C2DMBackendMessaging.SHARE_INTENT_ACTION_NAME, retryMillis,
            SHARE_PENDING_INTENT_ID, PendingIntent.FLAG_CANCEL_CURRENT);
        return;
      }
      // REGISTERED is set only after the backend accepted the id.
      C2DMPreferencesUtils.setRegistrationState(ctx,RegistrationState.REGISTERED);
      onRegistered(ctx, registrationId);
    }

    /**
     * Removes registration id from the Backend Server.
     */
    private void handleRemoveRegistrationIdFromBackend(Context ctx,
        Intent intent) {
      Log.d(LOG_TAG, "in handleRemoveRegistrationIdFromBackend()");
      // Recover the last id from the storage. Ids are processed one by one.
      String registrationId =
          C2DMPreferencesUtils.pollLastIdToRemove(ctx);
      if (registrationId == null || registrationId.trim().length() == 0) {
        Log.d(LOG_TAG, "No ids to remove from backend");
        return;
      }
      String appID = ctx.getPackageName();
      // Remove from backend all the ids that were recorded to be removed.
      // An id is dropped from the list only after it was successfully removed.
      String backendServiceUnRegistrationUrlFormat =
          getBackendUnregistrationUrlFormat(ctx);
      do {
        String backendServiceUnRegistrationUrl =
            String.format(backendServiceUnRegistrationUrlFormat,
                URLEncoder.encode(appID),
                URLEncoder.encode(registrationId));
        Log.d(LOG_TAG,
            "in handleRemoveRegistrationIdFromBackend(): " + "appID = "
                + appID + "," + " registrationId = " + registrationId + ","
                + " backendServiceUnRegistrationUrl = "
                + backendServiceUnRegistrationUrl);
        try {
          C2DMBackendMessaging.makeBackendRequest(backendServiceUnRegistrationUrl);
        } catch (IOException ex) {
          Log.e(LOG_TAG, BACKEND_COMMUNICATION_ERROR, ex);
          int retryMillis = onBackendNotAvailable(ctx, false);
          if (retryMillis == NO_RETRY) {
            Log.d(LOG_TAG, "Giving up registration id remove from backend");
            return;
          }
          if (retryMillis <= 0) {
            retryMillis = DEFAULT_RETRY_TIME_MILLIS;
          }
          Log.d(LOG_TAG,
              "Scheduling backend registration id removal retry "
                  + "retryMillis = " + retryMillis);
          // UPDATE_CURRENT keeps any pending removal alarm. The retry works through the whole
          // remaining list.
          scheduleAction(ctx,
              C2DMBackendMessaging.REMOVE_INTENT_ACTION_NAME,
              retryMillis,
              REMOVE_PENDING_INTENT_ID, PendingIntent.FLAG_UPDATE_CURRENT);
          return;
        }
        // Remove last ID, that is guarantied to be equal to ID that was
        // successfully unregistered.
        C2DMPreferencesUtils.removeLastIdToRemoveFromList(ctx);
        registrationId =
            C2DMPreferencesUtils.pollLastIdToRemove(ctx);
      } while (registrationId != null && registrationId.trim().length() > 0);
      Log.d(LOG_TAG, "Removing of ids from backend finished");
    }

    /**
     * Schedule re-/try for the one of the supported actions.
     */
    private void scheduleAction(Context ctx,
        String actionName,
        long millis,
        int pendingIntentId,
        int pendingIntentFlags) {
      Log.d(LOG_TAG, "Scheduling the action = " + actionName
                + ", delayMs = " + millis);
      Intent intent = new Intent(actionName);
      intent.setPackage(ctx.getPackageName());
      PendingIntent retryPIntent =
          PendingIntent.getBroadcast(ctx, pendingIntentId, intent, pendingIntentFlags);
      AlarmManager am =
          (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
      // ELAPSED_REALTIME does not wake the device, so a retry that falls due while the device
      // sleeps waits until it wakes.
      am.set(AlarmManager.ELAPSED_REALTIME,
          SystemClock.elapsedRealtime() + millis, retryPIntent);
    }

    /**
     * This method ensures that the device wake lock is acquired, and then runs
     * received intent in service.
     */
    static void runIntentInService(Context ctx, Intent intent) {
      Log.d(LOG_TAG, "In runIntentInService(): action = "
          + intent.getAction());
      // The lock is created on first use, since this may run from a receiver before any service
      // exists.
      if (sWakeLock == null) {
        // This is called from BroadcastReceiver, there is no init.
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
      }
      sWakeLock.acquire();
      // The concrete receiver service provided by the application.
      String receiver = "com.mirivan.android.c2dm.impl.C2DMReceiver";
      // The intent always goes to this fixed class name, so the application must declare a service
      // with it.
      intent.setClassName(ctx, receiver);
      ctx.startService(intent);
    }
}
