/*
 * A settings entry that shows whether one social client is signed in and toggles that state when
 * tapped. Subclasses supply the client and its display name. init reads the client's state, sets
 * the summary, and installs a click handler that logs out or logs in. The client's callbacks then
 * update the summary. signListener reruns init only when a reported state differs from the stored
 * one.
 */
package com.mirivan.android.social.common;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.flurry.android.FlurryAgent;
import com.mirivan.android.common.util.StringUtil;

public abstract class SocialPreference extends Preference {
	private CommonShareClient mClient;
	private boolean isLogged = false;
	protected final CommonShareClient.SignListener signListener = new CommonShareClient.SignListener() {
		@Override
		public void onSign(boolean sign) {
			if (isLogged != sign) {
				isLogged = sign;
				init(getContext());
			}
		}
	};

	public SocialPreference(Context context) {
		super(context);
		init(context);
	}

	public SocialPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SocialPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Every constructor calls this. As a result, getClient and getClientName run before the
	 * subclass's own fields are initialised.
	 */
	protected void init(final Context context) {
		setTitle(getClientName());
		setSummary(StringUtil.getStringResource("sign_in", getContext()));
		mClient = getClient();
		// isLogged(context) may first initialise the client's connection. If that initialisation
		// fails, it reports not signed in.
		isLogged = mClient.isLogged(context);
		setSummary(StringUtil.getStringResource("loading", getContext()));
		if (isLogged) {
			setSummary(StringUtil.getStringResource("success_logged", getContext()));
		} else {
			setSummary(StringUtil.getStringResource("sign_in", getContext()));
		}
		setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The state is read at click time, so this one listener handles both directions.
				// The summary shows loading until a callback replaces it.
				if (isLogged) {
					setSummary(StringUtil.getStringResource("loading", getContext()));
					FlurryAgent.onEvent(getClientName() + "_logout");
					mClient.doLogoutWithCheckConnection(getContext(), new Runnable() {
						@Override
						public void run() {
							isLogged = false;
							setSummary(StringUtil.getStringResource("sign_in", getContext()));
						}
					});
				}else{
					setSummary(StringUtil.getStringResource("loading", getContext()));
					FlurryAgent.onEvent(getClientName() + "_login");
					
					mClient.doLogin(getContext(), new Runnable() {
						@Override
						public void run() {
							setSummary(StringUtil.getStringResource("success_logged", getContext()));							
							isLogged = true;
						}
					}, new Runnable() {
						public void run() {
							// A failed login restores the signed-out summary.
							isLogged = false;
							setSummary(StringUtil.getStringResource("sign_in", getContext()));							
						}
					});
				}
				return true;
			}
		});
	}
	public abstract CommonShareClient getClient();
	public abstract CharSequence getClientName();
}
