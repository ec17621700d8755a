package com.mirivan.android.thedailyshow;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens that host support fragments.
 */
public class XFragmentActivity extends FragmentActivity {
}
