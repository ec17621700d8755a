package com.mirivan.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives intents fired by AlarmManager pending intents and runs them in the
 * C2DMBaseReceiver service.
 */
public class C2DMBackendBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        // Takes the wake lock and hands the intent over to the receiver service.
        C2DMBaseReceiver.runIntentInService(ctx, intent);
    }
}
