package com.mirivan.android.common.util;

import android.content.Context;

import com.mirivan.android.c2dm.impl.utils.ResourcesUtils;
import com.mirivan.android.common.ContextHolder;

public class StringUtil {

    public static boolean isEmpty(CharSequence value) {
        // Both null and "" count as empty.
        return value == null || value.length() == 0;
    }

    /**
     * Looks the string up by name through ContextHolder's context; null when it does not exist.
     */
    public static String getStringResource(String name) {
        // Uses whatever context ContextHolder holds at the moment of the call.
        return getStringResource(name, ContextHolder.getInstance().getContext());
    }

    public static String getStringResource(String name, Context context) {
        return ResourcesUtils.getStringResource(name, context);
    }
}
