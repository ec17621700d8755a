package com.mirivan.android.social.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for social network clients: holds sign-in listeners and initializes the connection lazily
 * before login checks and logout.
 */
public abstract class CommonShareClient {
	private static final String TAG = CommonShareClient.class.getSimpleName();
	private List<SignListener> listSignListener;
	private boolean init = false;

	// region error desc
	private static final String ERROR = "Error";
	public static final String ERR_USER_DENIED = "err_user_denied";
	private static final String DENIED_MESSAGE = "You've denied this app access to interact with your account.";
	private static final String CLOSE_BUTTON = "Close";
	// endregion

	/*
	 * @param listener - listener for sign in changing
	 */
	public void addSignListener(SignListener listener) {
		if (listSignListener == null) {
			listSignListener = new ArrayList<SignListener>();
		}
		// Adding the same listener twice has no effect, so each listener is notified once per
		// change.
		if (!listSignListener.contains(listener)) {
			listSignListener.add(listener);
		}
	}

	public void removeSignListener(SignListener listener) {
		if (listSignListener != null) {
			if (listSignListener.contains(listener)) {
				listSignListener.remove(listener);
			}
		}
	}

	/**
	 * Listeners are called in the order they were added; nothing happens if none are registered.
	 */
	protected void sendMessageToListeners(boolean sign) {
		if (listSignListener != null && !listSignListener.isEmpty()) {
			for (SignListener listener : listSignListener) {
				listener.onSign(sign);
			}
		}
	}

	/*
	 * @param ctx - context of current activity
	 * 
	 * @param errorDescription - description of error
	 */
	protected void showErrorDialog(Context ctx, String errorDescription) {
		// errorDescription must not be null; only the user-denied code is swapped for a readable message,
		// and any other text is shown as it is.
		if (errorDescription.equals(ERR_USER_DENIED)) {
			errorDescription = DENIED_MESSAGE;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(ERROR);
		builder.setMessage(errorDescription);
		builder.setPositiveButton(CLOSE_BUTTON, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		// Showing can fail if the activity has already gone, so the failure is logged rather than
		// thrown.
		try {
			builder.create().show();
		} catch (Exception e) {
			Log.e(TAG, "quick back", e);
		}
	}

	/**
	 * @param ctx - the Context used to initialize the connection if needed
	 * @return TRUE if user already has sign in in current social network
	 */
	public boolean isLogged(Context ctx) {
		// While initialization keeps failing, this reports not signed in and tries again on the
		// next call.
		if (!init) {
			if (initConnection(ctx)) {
				init = true;
			} else {
				return false;
			}
		}
		return isLogged();
	}
	
	/**
	 * Initializes the connection if needed, then logs out.
	 * @param ctx - the Context used to initialize the connection if needed
	 * @param afterLogout - Runnable passed on to the logout action
	 */
	public void doLogoutWithCheckConnection(Context ctx, Runnable afterLogout) {
		// Unlike isLogged(Context), logout goes ahead even if initialization fails.
		if (!init) {
			if (initConnection(ctx)) {
				init = true;
			}
		}
		doLogout(ctx, afterLogout);		
	}
	
	/**
	 * @param ctx - the Context which is needed to login with this context
	 * @param runIfSuccess - Runnable which will run after a successful login
	 * @param runIfFail - Runnable which will run if the login fails
	 */
	public abstract void doLogin(final Context ctx, final Runnable runIfSuccess, final Runnable runIfFail);
	
	/**
	 * some logout action
	 * @param ctx
	 */
	public abstract void doLogout(Context ctx, Runnable afterLogout);

	/**
	 * some initializing connection action
	 */
	public abstract boolean initConnection(Context ctx);

	/**
	 * checks whether the user is signed in
	 */
	public abstract boolean isLogged();
	
	public boolean isInit() {
		return init;
	}

	/**
	 * Setting this to false makes the next check or logout initialize the connection again.
	 */
	public void setInit(boolean init) {
		this.init = init;
	}

	public interface SignListener {
		public void onSign(boolean sign);
	}

	public abstract void updateStatus(Context ctx, ShareMessage message, Runnable run);
}
