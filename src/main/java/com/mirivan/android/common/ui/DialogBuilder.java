/*
 * Builds a non-cancelable message dialog with a single OK button and shows it only when it can be
 * attached to a live Activity.
 */
package com.mirivan.android.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogBuilder {

	private static final String OK = "Ok";

	public static void simple(Context context, String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(message);
		builder.setPositiveButton(OK, listener);

		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		Activity activity = null;
		if(context instanceof Activity) {
			activity = (Activity) context;
		}
		// A plain Context or a finishing Activity shows nothing, and any exception thrown while
		// showing is ignored.
		if(activity != null && !activity.isFinishing()) {
			try {
			    alertDialog.show();
			} catch (Exception e) {
			}
		}
	}
}
