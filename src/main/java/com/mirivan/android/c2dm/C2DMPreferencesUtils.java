package com.mirivan.android.c2dm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Every accessor reads and writes the SharedPreferences file named after the application package,
 * so all of these keys share one file. Every write uses commit(), which is synchronous and blocks
 * the calling thread until the disk write finishes.
 */
public class C2DMPreferencesUtils {
    
    /**
     * Private constructor to prevent instantiation
     */
    private C2DMPreferencesUtils() {
    }

    private static final String PREFERENCE_REGISTRATION_STATE = "c2dm_registration_state";
    
    private static final String PREFERENCES_SHARE_BACK_OFF = "c2dm_share_registration_backoff";

    private static final String PREFERENCES_REGISTRATION_BACKOFF = "c2dm_registration_backoff";

    private static final String PREFERENCES_REGISTRATION_ID = "c2dm_registration_id";

    private static final String PREFERENCES_IDS_TO_REMOVE_LIST_SIZE = "c2dm_ids_to_remove_list_size";

    /**
     * The removal list is stored as a 1-based stack. Entries use keys like "c2dm_ids_to_remove_1"
     * and "c2dm_ids_to_remove_2", and the size key holds the index of the top entry.
     */
    private static final String PREFERENCES_ID_TO_REMOVE_NAME_PREFFIX = "c2dm_ids_to_remove_";

    /**
     * The registration ID is appended to this prefix, which gives each pending removal its own
     * backoff key.
     */
    private static final String PREFERENCES_REMOVE_BACK_OFF_PREFFIX = "c2dm_remove_registration_backoff_";

    /**
     * Gets registration ID value that was previously set.
     * 
     * @param context application context 
     * @return registration ID
     */
    static String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);

        // An empty string means no ID is stored. clearRegistrationId writes this same value
        // instead of removing the key.
        return prefs.getString(PREFERENCES_REGISTRATION_ID, "");
    }
    
    /**
     * Gets registration backoff value that was previously set.
     * 
     * @param context application context
     * @return - backoff value
     */
    static long getRegistrationBackoff(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);

        // A stored value of 0 and a missing key read the same, so 0 means no backoff.
        return prefs.getLong(PREFERENCES_REGISTRATION_BACKOFF, 0);
    }

    /**
     * Clears registration backoff value.
     * 
     * @param context application context
     */
    static void clearRegistrationBackoff(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        final Editor editor = prefs.edit();

        editor.putLong(PREFERENCES_REGISTRATION_BACKOFF, 0);
        editor.commit();
    }

    /**
     * Clears registration ID value.
     * 
     * @param context application context
     */
    static void clearRegistrationId(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        final Editor editor = prefs.edit();

        editor.putString(PREFERENCES_REGISTRATION_ID, "");
        editor.commit();
    }
    
    /**
     * Sets registration backoff value in the saved preferences
     * for later retrieval with getRegistrationBackoff().
     * 
     * @param context application context 
     * @param registrationBackoff registration backoff
     */
    static void setRegistrationBackoff(final Context context, final long registrationBackoff) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        final Editor editor = prefs.edit();

        editor.putLong(PREFERENCES_REGISTRATION_BACKOFF, registrationBackoff);
        editor.commit();
    }
    
    /**
     * Sets application registration ID in the saved preferences
     * for later retrieval with getRegistrationId().
     * 
     * @param context application context 
     * @param registrationId registration ID
     */
    static void setRegistrationId(final Context context, final String registrationId) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        final Editor editor = prefs.edit();

        editor.putString(PREFERENCES_REGISTRATION_ID, registrationId);
        editor.commit();
    }
    
    /**
     * This method allows to save and update current registration state of the
     * application.
     * 
     * @param context application context
     * @param state registration state that will be saved
     */
    static void setRegistrationState(final Context context, final C2DMessaging.RegistrationState state) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        final Editor editor = prefs.edit();

        // The state is stored as the enum constant's name. Renaming a constant makes previously
        // stored values fail in valueOf when they are read back.
        editor.putString(PREFERENCE_REGISTRATION_STATE, state.name());
        editor.commit();
    }

    /**
     * This method allows to get current registration state of the application.
     * Possible states are described at RegistrationState type.
     * 
     * @param context application context
     * @return - current registration state
     */
    static C2DMessaging.RegistrationState getRegistrationState(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        // NOT_REGISTERED is the default when nothing has been stored yet. Any stored string that
        // is not a current constant name makes valueOf throw IllegalArgumentException.
        final String name = prefs.getString(PREFERENCE_REGISTRATION_STATE, C2DMessaging.RegistrationState.NOT_REGISTERED.name());

        return C2DMessaging.RegistrationState.valueOf(name);
    }

    /**
     * Sets sharing registration backoff
     * 
     * @param context application context
     * @param backoffRetry registration backoff to set
     */
    static void setShareBackoff(final Context context, final long backoffRetry) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        final Editor editor = prefs.edit();

        editor.putLong(PREFERENCES_SHARE_BACK_OFF, backoffRetry);
        editor.commit();
    }

    /**
     * Gets current backoff value used for sharing the registration id
     *
     * @param context application context
     * @return - backoff value that will be used for next registration id
     *         sharing
     */
    static long getShareBackoff(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);

        return prefs.getLong(PREFERENCES_SHARE_BACK_OFF, 0);
    }

    /**
     * Clears backoff value used for sharing the registration id
     *
     * @param context - application context
     */
    static void clearShareBackoff(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        final Editor editor = prefs.edit();

        editor.putLong(PREFERENCES_SHARE_BACK_OFF, 0);
        editor.commit();
    }

    /**
     * Allows to save registration ID removal backoff period
     * 
     * @param context application context
     * @param registrationId ID for which the backoff is saved
     * @param backoffRetry backoff that should be applied to the id removal process
     */
    static void setRemoveBackoff(final Context context, final String registrationId, final long backoffRetry) {
        // A null ID produces the key suffix "null". The getter and the clear method build the key
        // the same way, so all three stay consistent.
        final String preferenceName = PREFERENCES_REMOVE_BACK_OFF_PREFFIX + registrationId;
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        final Editor editor = prefs.edit();

        editor.putLong(preferenceName, backoffRetry);
        editor.commit();
    }
    
    /**
     * Allows to get ID removal backoff period by ID
     * 
     * @param context - applicatio conext
     * @param registrationId - ID for which backoff should be loaded
     * @return retrieved backoff
     */
    static long getRemoveBackoff(final Context context, final String registrationId) {
        final String preferenceName = PREFERENCES_REMOVE_BACK_OFF_PREFFIX + registrationId;
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);

        return prefs.getLong(preferenceName, 0);
    }
    
    /**
     * Clears ID removal backoff period by ID
     * 
     * @param context - applicatio conext
     * @param registrationId - ID for which we should clear the backoff
     */
    static void clearRemoveBackoff(final Context context, final String registrationId) {
        final String preferenceName = PREFERENCES_REMOVE_BACK_OFF_PREFFIX + registrationId;
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        final Editor editor = prefs.edit();

        // This method removes the key rather than writing 0, but getRemoveBackoff still reads the
        // missing key as 0.
        editor.remove(preferenceName);
        editor.commit();
    }
    
    /**
     * Allows to add new registration ID to the ID removal list
     * 
     * @param context application context
     * @param registrationId that will be added to the list for removal
     */
    static void addIdToIdsToRemoveList(final Context context, final String registrationId) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        // Reading the size and then committing are two separate steps, so two concurrent adds can
        // claim the same index. Each call appends at size + 1, and duplicate IDs are stored as
        // separate entries.
        final int newIdIndex = prefs.getInt(PREFERENCES_IDS_TO_REMOVE_LIST_SIZE, 0) + 1;
        final String newIdPreferenceName = PREFERENCES_ID_TO_REMOVE_NAME_PREFFIX + newIdIndex;
        final Editor editor = prefs.edit();

        // The entry and the new size go into one commit, so a failed write leaves neither of them
        // changed.
        editor.putString(newIdPreferenceName, registrationId);
        editor.putInt(PREFERENCES_IDS_TO_REMOVE_LIST_SIZE, newIdIndex);
        editor.commit();
    }

    /**
     * Returns the latest added ID from the ID removal list without removing it
     * 
     * @param context application context
     * @return the latest added registration ID, or an empty string if the list is empty
     */
    static String pollLastIdToRemove(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        String lastId;
        // An index of 0 means the list is empty. Despite the "poll" name, this call only reads and
        // leaves the list unchanged.
        final int lastIdIndex = prefs.getInt(PREFERENCES_IDS_TO_REMOVE_LIST_SIZE, 0);
        if (lastIdIndex == 0) {
            lastId = "";
        } else {
            final String lastIdPreferenceName = PREFERENCES_ID_TO_REMOVE_NAME_PREFFIX
                    + lastIdIndex;

            // An empty string is returned both when the list is empty and when the top entry is
            // missing.
            lastId = prefs.getString(lastIdPreferenceName, "");
        }
        return lastId;
    }
    
    /**
     * Removes last registration ID from the ID removal list
     * 
     * @param context application context
     */
    static void removeLastIdToRemoveFromList(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        final int lastIdIndex = prefs.getInt(PREFERENCES_IDS_TO_REMOVE_LIST_SIZE, 0);
        if (lastIdIndex == 0) {
            // Nothing to do
            return;
        }
        final String lastIdPreferenceName = PREFERENCES_ID_TO_REMOVE_NAME_PREFFIX
                + lastIdIndex;
        final Editor editor = prefs.edit();

        // The entry and the decremented size are committed together. The size never drops below 0,
        // because an empty list returns early.
        editor.remove(lastIdPreferenceName);
        editor.putInt(PREFERENCES_IDS_TO_REMOVE_LIST_SIZE, lastIdIndex - 1);
        editor.commit();
    }
}
