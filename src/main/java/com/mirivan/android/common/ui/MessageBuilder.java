/*
 * Shows a no-connection dialog whose text comes from a string resource, or from a built-in English
 * message when the lookup returns null. An optional callback runs after the user taps OK.
 */
package com.mirivan.android.common.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.mirivan.android.common.util.StringUtil;

public class MessageBuilder {

	public interface IAfterClickOkIfNoConnection {
		public void afterClickOkIfNoConnection();
	}

	private static final String KEY_ERROR_INTERNET_CONNNECTION = "error_internet_connnection";
	
	private static final String DEFAULT_MESSAGE_INTERNET_ACCESS = "This application requires an internet connection. No connection is currently available.";

	public static void buildNoConnection(Context context, final IAfterClickOkIfNoConnection afterClickOkIfNoConnection) {
		// A null result from the lookup means no localized text was found, so the English default
		// below is used.
		String message = StringUtil.getStringResource(KEY_ERROR_INTERNET_CONNNECTION);
		if(message == null) {
			message = DEFAULT_MESSAGE_INTERNET_ACCESS;
		}
		DialogBuilder.simple(context, message, new DialogInterface.OnClickListener() {

			// The dialog is dismissed before the callback runs, and a null callback just closes
			// the dialog.
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (afterClickOkIfNoConnection != null) {
					afterClickOkIfNoConnection.afterClickOkIfNoConnection();
				}
			}
		});
	}

}
