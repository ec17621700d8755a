/*
 * Shows a checkbox preference that turns C2DM push registration on and off and mirrors the
 * device's current registration state. A click does not toggle the box directly. The change
 * listener starts a register or unregister call, shows a progress dialog, makes the preference
 * unselectable and adds a status listener to C2DMReceiver. When the receiver reports registered,
 * unregistered or an error, the matching runnable sets the checked state, re-enables the
 * preference, dismisses the dialog and removes the listener. On error it also shows an alert with
 * a localized message. All user-visible strings are looked up by resource name through
 * ResourcesUtils.
 */
package com.mirivan.android.c2dm.impl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;

import com.mirivan.android.c2dm.C2DMBaseReceiver;
import com.mirivan.android.c2dm.C2DMessaging;
import com.mirivan.android.c2dm.impl.notification.AbstractC2DMStatusNotificationListener;
import com.mirivan.android.c2dm.impl.notification.C2DMStatusNotificationListener;
import com.mirivan.android.c2dm.impl.utils.ResourcesUtils;

/**
 * C2DM Notification preference implementation
 */
public class C2DMPreference extends CheckBoxPreference {

    /**
     * Names of string resources, each resolved at run time through ResourcesUtils; the error keys
     * are chosen in showAlertDialogOnC2DMError.
     */
    private static final String KEY_C2DM_NOTIFICATIONS_ERROR_ACCOUNT_MISSING = "c2dm_notifications_error_account_missing";

    private static final String KEY_C2DM_NOTIFICATIONS_ERROR_AUTHENTICATION_FAILED = "c2dm_notifications_error_authentication_failed";

    private static final String KEY_C2DM_NOTIFICATIONS_ERROR_INVALID_SENDER = "c2dm_notifications_error_invalid_sender";

    private static final String KEY_C2DM_NOTIFICATIONS_ERROR_PHONE_REGISTRATION_ERROR = "c2dm_notifications_error_phone_registration_error";

    private static final String KEY_C2DM_NOTIFICATIONS_ERROR_SERVICE_NOT_AVAILABLE = "c2dm_notifications_error_service_not_available";

    private static final String KEY_C2DM_NOTIFICATIONS_ERROR_TOO_MANY_REGISTRATIONS = "c2dm_notifications_error_too_many_registrations";

    private static final String KEY_C2DM_NOTIFICATIONS_REGISTERING = "c2dm_notifications_registering";

    private static final String KEY_C2DM_NOTIFICATIONS_SUMMARY = "c2dm_notifications_summary";

    private static final String KEY_C2DM_NOTIFICATIONS_UNREGISTERING = "c2dm_notifications_unregistering";

    private static final String TAG = C2DMPreference.class.getSimpleName();

    /**
     * Non-null only while a register or unregister call is in progress; stopC2DMProgressDialog
     * also uses it to decide whether to remove the status listener.
     */
    private ProgressDialog mC2DMRegistrationProgressDialog = null;

    /**
     * Created once in init and reused for every operation; this object is added to and removed
     * from the receiver's static listener list.
     */
    private C2DMStatusNotificationListener mC2dmStatusNotifications;

    /**
     * Every constructor runs init, so the summary, status listener, change listener and initial
     * checked state are set however the preference is created.
     */
    public C2DMPreference(Context context) {
        super(context);
        init();
    }

    public C2DMPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public C2DMPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSummary(ResourcesUtils.getStringResource(KEY_C2DM_NOTIFICATIONS_SUMMARY, getContext()));

        // Captured as a final local so the anonymous runnables below can use it.
        final Context context = getContext();

        if (mC2dmStatusNotifications == null) {
            mC2dmStatusNotifications = new AbstractC2DMStatusNotificationListener() {

                // The box becomes checked only here, after the receiver confirms registration;
                // auto-start is switched off through C2DMessaging at the end of each outcome.
                private final Runnable mOnRegisteredRunnable = new Runnable() {

                    @Override
                    public void run() {
                        C2DMessaging.setAutoStartEnabled(context, false);

                        C2DMPreference.this.setChecked(true);
                        C2DMPreference.this.setSelectable(true);

                        stopC2DMProgressDialog();
                    }
                };

                private final Runnable mOnUnregisteredRunnable = new Runnable() {

                    @Override
                    public void run() {
                        C2DMessaging.setAutoStartEnabled(context, false);

                        C2DMPreference.this.setChecked(false);
                        C2DMPreference.this.setSelectable(true);

                        stopC2DMProgressDialog();
                    }
                };

                // Leaves the checked state untouched, so a failed register keeps the box unchecked
                // and a failed unregister keeps it checked; mErrorId is inherited from the
                // listener base class.
                private final Runnable mOnErrorRunnable = new Runnable() {

                    @Override
                    public void run() {

                        C2DMessaging.setAutoStartEnabled(context, false);

                        C2DMPreference.this.setSelectable(true);

                        stopC2DMProgressDialog();

                        showAlertDialogOnC2DMError(C2DMPreference.this.getContext(), mErrorId);
                    }
                };

                @Override
                public Runnable getOnUnregisteredRunnable() {
                    return mOnUnregisteredRunnable;
                }

                @Override
                public Runnable getOnRegisteredRunnable() {
                    return mOnRegisteredRunnable;
                }

                @Override
                protected Runnable getOnErrorRunnable() {
                    return mOnErrorRunnable;
                }
            };
        }

        // The two states are checked separately; if neither holds, the checked state is left as it
        // was.
        if (C2DMessaging.isRegistered(context)) {
            setChecked(true);
        } else if (C2DMessaging.isNotRegistered(context)) {
            setChecked(false);
        }

        setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                Context context = preference.getContext();

                if (!C2DMessaging.isAvailable(context)) {

                    // C2DM is not available on this device

                    showAlertDialogOnC2DMError(context, C2DMBaseReceiver.ERR_PHONE_REGISTRATION_ERROR);

                } else {

                    // newValue is the state the user asks for, for example true after clicking an
                    // unchecked box.
                    boolean startRegistration = (Boolean) newValue;

                    String message;
                    if (startRegistration) {
                        message = ResourcesUtils.getStringResource(
                                KEY_C2DM_NOTIFICATIONS_REGISTERING, context);
                        startC2DMProgressDialog(context, message);
                        C2DMessaging.register(context);
                    } else {
                        message = ResourcesUtils.getStringResource(
                                KEY_C2DM_NOTIFICATIONS_UNREGISTERING, context);
                        startC2DMProgressDialog(context, message);
                        C2DMessaging.unregister(context);
                    }
                    // Blocks further clicks until one of the three runnables makes the preference
                    // selectable again.
                    C2DMPreference.this.setSelectable(false);

                }

                // Returning false stops the framework from applying and persisting newValue; the
                // box changes only when a receiver callback runs setChecked.
                return false;
            }
        });
    }

    /**
     * The stored value or XML default is applied when the preference is attached; the
     * registration state, where one is reported, wins over it.
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
        if (C2DMessaging.isRegistered(getContext())) {
            setChecked(true);
        } else if (C2DMessaging.isNotRegistered(getContext())) {
            setChecked(false);
        }
    }

    /**
     * Start C2DM progress dialog.
     */
    private void startC2DMProgressDialog(Context context, String message) {
        // A dialog that is already showing is reused rather than stacked; the listener is added on
        // every call.
        if (mC2DMRegistrationProgressDialog == null) {
            mC2DMRegistrationProgressDialog = ProgressDialog.show(context, "", // Title
                    message, true, true); // Indeterminate, is cancelable
        }

        /*
         * Add the listener.
         */
        if (mC2dmStatusNotifications != null) {
            C2DMReceiver.addStatusNotificationListener(mC2dmStatusNotifications);
        }
    }

    /**
     * Stop C2DM progress dialog.
     */
    private void stopC2DMProgressDialog() {
        // The listener is removed only when a dialog was showing, so calling this with no
        // operation in progress does nothing.
        if (mC2DMRegistrationProgressDialog != null) {
            mC2DMRegistrationProgressDialog.dismiss();
            mC2DMRegistrationProgressDialog = null;

            /*
             * Remove the listener.
             */
            if (mC2dmStatusNotifications != null) {
                C2DMReceiver.removeStatusNotificationListener(mC2dmStatusNotifications);
            }
        }
    }

    private void showAlertDialogOnC2DMError(Context context, String errorId) {
        String c2dmErrorMessageKey = null;

        // Matching ignores case. Invalid-parameters and invalid-sender both show the
        // invalid-sender text, and any id not listed here falls back to the service-not-available
        // text.
        if (errorId.equalsIgnoreCase(C2DMBaseReceiver.ERR_ACCOUNT_MISSING)) {
            c2dmErrorMessageKey = KEY_C2DM_NOTIFICATIONS_ERROR_ACCOUNT_MISSING;
        } else if (errorId.equalsIgnoreCase(C2DMBaseReceiver.ERR_AUTHENTICATION_FAILED)) {
            c2dmErrorMessageKey = KEY_C2DM_NOTIFICATIONS_ERROR_AUTHENTICATION_FAILED;
        } else if (errorId.equalsIgnoreCase(C2DMBaseReceiver.ERR_INVALID_PARAMETERS)) {
            c2dmErrorMessageKey = KEY_C2DM_NOTIFICATIONS_ERROR_INVALID_SENDER;
        } else if (errorId.equalsIgnoreCase(C2DMBaseReceiver.ERR_INVALID_SENDER)) {
            c2dmErrorMessageKey = KEY_C2DM_NOTIFICATIONS_ERROR_INVALID_SENDER;
        } else if (errorId.equalsIgnoreCase(C2DMBaseReceiver.ERR_PHONE_REGISTRATION_ERROR)) {
            c2dmErrorMessageKey = KEY_C2DM_NOTIFICATIONS_ERROR_PHONE_REGISTRATION_ERROR;
        } else if (errorId.equalsIgnoreCase(C2DMBaseReceiver.ERR_SERVICE_NOT_AVAILABLE)) {
            c2dmErrorMessageKey = KEY_C2DM_NOTIFICATIONS_ERROR_SERVICE_NOT_AVAILABLE;
        } else if (errorId.equalsIgnoreCase(C2DMBaseReceiver.ERR_TOO_MANY_REGISTRATIONS)) {
            c2dmErrorMessageKey = KEY_C2DM_NOTIFICATIONS_ERROR_TOO_MANY_REGISTRATIONS;
        } else {
            c2dmErrorMessageKey = KEY_C2DM_NOTIFICATIONS_ERROR_SERVICE_NOT_AVAILABLE;
        }

        String message = ResourcesUtils.getStringResource(c2dmErrorMessageKey, context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Not cancelable, so only the Ok button closes the alert.
        builder.setMessage(message).setCancelable(false)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();

        try {
            alert.show();
        } catch (Exception e) {
            // Failing to show the dialog is only logged
            Log.d(TAG, "quick back");
        }
    }
}
