/*
 * Turns registration status callbacks into work on the thread that created the listener, since the
 * Handler binds to that thread's Looper. Each callback posts a Runnable supplied by the subclass.
 */
package com.mirivan.android.c2dm.impl.notification;

import android.os.Handler;

public abstract class AbstractC2DMStatusNotificationListener implements C2DMStatusNotificationListener {
    private final Handler mHandler = new Handler();
    protected String mErrorId = null;

    @Override
    public void onError(String errorId) {
        // The id is set before posting so the error Runnable can read it; a later error overwrites
        // it even if an earlier post has not run yet.
        mErrorId = errorId;
        mHandler.post(getOnErrorRunnable());
    }

    @Override
    public void onRegistered() {
        mHandler.post(getOnRegisteredRunnable());
    }

    @Override
    public void onUnregistered() {
        mHandler.post(getOnUnregisteredRunnable());
    }

    protected abstract Runnable getOnErrorRunnable();

    protected abstract Runnable getOnRegisteredRunnable();

    protected abstract Runnable getOnUnregisteredRunnable();
}
