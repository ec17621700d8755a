/*
 * Converts density-independent sizes to pixels with the display density, and reads the screen
 * orientation.
 */
package com.mirivan.android.common.ui;

import android.content.Context;
import android.content.res.Configuration;

public class UiUtil {

    /**
     * Converts dp to pixels, rounding to the nearest integer.
     */
    public static int getDp(Context context, int dp) {
        return getDp(context, (float) dp).intValue();
    }

    public static Float getDp(Context context, float dp) {
        // Adds one half so that truncation by intValue rounds: at density 1.5, 3 dp gives 4.5 +
        // 0.5 = 5.0, hence 5 pixels.
        return getPx(context, dp) + 0.5f;
    }

    public static Float getPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isPortrait(Context context) {
        // Any orientation other than landscape, undefined included, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
