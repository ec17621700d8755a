/*
 * Reports whether an active network is connected or connecting, using either a given Context or
 * the one held by ContextHolder.
 */
package com.mirivan.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirivan.android.common.ContextHolder;

public class ConnectivityUtils {
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, and the method reports offline.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	public static boolean isOnline() {
		// Requires ContextHolder to have been given a Context before this is called.
		return isOnline(ContextHolder.getInstance().getContext());
	}
}
