/*
 * Stores one category-info string in the app's private preferences file, which is named after the
 * package. An unset value reads back as the empty string.
 */
package com.mirivan.android.c2dm.impl.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    private static final String PREFERENCE_UPDATED_CATEGORY_NAME = "updatedCategoryInfo";

    private PreferencesUtils() {
    }

    public static String getUpdatedCategoryInfo(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(
            PREFERENCE_UPDATED_CATEGORY_NAME, "");
    }

    public static void setUpdatedCategoryInfo(Context context, String categoryInfo) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(PREFERENCE_UPDATED_CATEGORY_NAME, categoryInfo);
        // commit writes synchronously, so a get right after this sees the new value.
        editor.commit();
    }

    public static void clearUpdatedCategoryInfo(Context context) {
        // Writes the empty string rather than removing the key, which reads the same as never
        // having been set.
        setUpdatedCategoryInfo(context, "");
    }
}
