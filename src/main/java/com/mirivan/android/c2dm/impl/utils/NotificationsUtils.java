/*
 * Builds and posts a status-bar notification from an incoming push intent. The icon, title,
 * ticker, body text and launch activity come from resources looked up by name in the app package.
 * Intent extras can replace the ticker and body and can switch on vibration, lights and sound. A
 * static last-seen id suppresses a repeated message, and a fixed notification id makes each new
 * notification replace the previous one. Any category info extra is also saved to preferences.
 */
package com.mirivan.android.c2dm.impl.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationsUtils {
    private static final String KEY_ICON = "icon";

    private static final String KEY_ICON_NEW = "ic_launcher";

    private static final String KEY_C2DM_NOTIFICATIONS_MESSAGE_TEXT = "c2dm_notifications_message_text";

    private static final String KEY_C2DM_NOTIFICATIONS_TITLE_TEXT = "c2dm_notifications_title_text";

    private static final String KEY_C2DM_NOTIFICATIONS_LAUNCH_ACTIVITY_CLASS_NAME = "c2dm_notifications_launch_activity_class_name";

    private static final String KEY_C2DM_NOTIFICATIONS_TICKER_TEXT = "c2dm_notifications_ticker_text";

    private static final String EXTRAS_MESSAGE_TEXT = "messageText";

    private static final String EXTRAS_LIGHTS = "light";

    private static final String EXTRAS_VIBRATE = "vibrate";

    private static final String EXTRAS_SOUND = "sound";

    private static final String EXTRAS_ID = "_id";

    private static final String EXTRAS_TICKER_TEXT = "tickerText";

    private static final String EXTRAS_UPDATED_CATEGORY_INFO = "updatedCategoryInfo";

    private static final int NOTIFICATION_ID = 1;

    /**
     * Only a non-null id updates this, so a message without an id is never suppressed, while the
     * same id arriving twice in a row posts once. Being static, it lasts only as long as the
     * process.
     */
    private static String sLastNotificationId = "default";

    private NotificationsUtils() {
    }

    public static void processNotification(final Context context, Intent intent) {
        Log.d("NotificationUtils", "notification");

        // getIdentifier returns 0 when no drawable named icon exists, so the name ic_launcher is
        // tried next.
        int iconId = ResourcesUtils.getDrawableResourcesID(context, KEY_ICON);
        if (iconId == 0)
            iconId = ResourcesUtils.getDrawableResourcesID(context, KEY_ICON_NEW);
        CharSequence tickerText = ResourcesUtils.getStringResource(KEY_C2DM_NOTIFICATIONS_TICKER_TEXT, context);
        long when = System.currentTimeMillis();

        String notificationId = intent.getStringExtra(EXTRAS_ID);
        if (!sLastNotificationId.equals(notificationId)) {
            if (notificationId != null)
                sLastNotificationId = notificationId;

            String messageTicker = intent.getStringExtra(EXTRAS_TICKER_TEXT);
            // A blank or whitespace-only extra leaves the resource text in place; the body below
            // follows the same rule.
            if (messageTicker != null && messageTicker.trim().length() > 0) {
                tickerText = messageTicker;
            }

            Notification notification = new Notification(iconId, tickerText, when);

            CharSequence contentTitle = ResourcesUtils.getStringResource(KEY_C2DM_NOTIFICATIONS_TITLE_TEXT, context);
            CharSequence contentText = ResourcesUtils.getStringResource(KEY_C2DM_NOTIFICATIONS_MESSAGE_TEXT, context);

            Intent notificationIntent = new Intent();
            final String packageName = context.getPackageName();

            final String launchActivityClassName = ResourcesUtils.getStringResource(KEY_C2DM_NOTIFICATIONS_LAUNCH_ACTIVITY_CLASS_NAME, context);
            notificationIntent.setPackage(packageName);
            // The activity is named by a string resource holding a class name, which setClassName
            // resolves against this package.
            notificationIntent.setClassName(context, launchActivityClassName);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            // Tapping the notification dismisses it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            String vibrate = intent.getStringExtra(EXTRAS_VIBRATE);
            // The raw extra goes to isPositiveValue untrimmed, so a value with surrounding spaces
            // such as " true" counts as off.
            if (vibrate != null && vibrate.trim().length() > 0 && isPositiveValue(vibrate)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            String lights = intent.getStringExtra(EXTRAS_LIGHTS);
            if (lights != null && lights.trim().length() > 0 && isPositiveValue(lights)) {
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }

            String sound = intent.getStringExtra(EXTRAS_SOUND);
            if (sound != null && sound.trim().length() > 0 && isPositiveValue(sound)) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            String updateCategoryInfo = intent.getStringExtra(EXTRAS_UPDATED_CATEGORY_INFO);
            if (updateCategoryInfo != null && updateCategoryInfo.trim().length() > 0) {
                // A blank value leaves the stored category info unchanged.
                PreferencesUtils.setUpdatedCategoryInfo(context, updateCategoryInfo);
            }
            String body = intent.getStringExtra(EXTRAS_MESSAGE_TEXT);
            if (body != null && body.trim().length() > 0) {
                contentText = body;
            }
            notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // With the fixed id 1, this replaces any notification posted earlier by this method
            // instead of adding another.
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            Log.d("NotificationUtils", "exists");
        }
    }

    /**
     * Only "1" must match exactly, while "true", "yes" and "default" match in any case, so "YES"
     * turns the feature on and "0" or "no" leave it off.
     */
    private static boolean isPositiveValue(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "default".equalsIgnoreCase(value);
    }
}
