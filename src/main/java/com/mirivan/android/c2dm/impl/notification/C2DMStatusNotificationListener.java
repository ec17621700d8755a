/*
 * Callbacks for registration, unregistration and errors carrying an error id.
 */
package com.mirivan.android.c2dm.impl.notification;

public interface C2DMStatusNotificationListener {
    public void onRegistered();

    public void onUnregistered();

    public void onError(String errorId);
}
