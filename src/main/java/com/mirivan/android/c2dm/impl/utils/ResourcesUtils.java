/*
 * Looks up resources by name at run time in the app's own package, returning 0 for a missing
 * drawable and null for a missing string.
 */
package com.mirivan.android.c2dm.impl.utils;

import android.content.Context;

public class ResourcesUtils {
    private static final String DRAWABLE = "drawable/";

    private static final String STRING = "string";

    public static String getStringResource(String key, Context context) {
        int resourceId = context.getResources().getIdentifier(key, STRING, context.getPackageName());
        return resourceId == 0 ? null : context.getString(resourceId);
    }

    public static int getDrawableResourcesID(Context context, String name) {
        // The type travels inside the name as the drawable/ prefix, so the separate type argument
        // is null.
        return context.getResources().getIdentifier(DRAWABLE + name, null, context.getPackageName());
    }

}
