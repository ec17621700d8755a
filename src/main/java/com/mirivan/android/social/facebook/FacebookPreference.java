/*
 * A settings preference bound to the shared Facebook client from SocialFactory. The static
 * onResume and onStop helpers look the preference up by key, defaulting to "facebookPref", and
 * attach or detach its signListener on that client. They should be called in matching pairs.
 */
package com.mirivan.android.social.facebook;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;

import com.mirivan.android.social.SocialFactory;
import com.mirivan.android.social.common.CommonShareClient;
import com.mirivan.android.social.common.SocialPreference;

public class FacebookPreference extends SocialPreference {

	private static final String CLIENT_NAME = "Facebook";

	private static final String DEFAULT_KEY_FACEBOOK_PREF = "facebookPref";

	public FacebookPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FacebookPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FacebookPreference(Context context) {
		super(context);
	}

	@Override
	public CommonShareClient getClient() {
		return SocialFactory.getInstance().getFacebookClient();
	}

	@Override
	public String getClientName() {
		return CLIENT_NAME;
	}

	/**
	 * The name must be the key of a FacebookPreference in that activity; otherwise the cast or the
	 * dereference fails. Removing the listener also clears the client's pending-login flag.
	 */
	public static void onStop(PreferenceActivity prefsActivity, String name) {
		FacebookPreference ownPref = (FacebookPreference) prefsActivity.findPreference(name);
		ownPref.getClient().removeSignListener(ownPref.signListener);
	}

	public static void onStop(PreferenceActivity prefsActivity) {
		FacebookPreference.onStop(prefsActivity, DEFAULT_KEY_FACEBOOK_PREF);
	}

	public static void onResume(PreferenceActivity prefsActivity) {
		FacebookPreference.onResume(prefsActivity, DEFAULT_KEY_FACEBOOK_PREF);
	}

	/**
	 * Registers this preference so that it receives the login and logout notifications the client
	 * sends.
	 */
	public static void onResume(PreferenceActivity prefsActivity, String name) {
		FacebookPreference ownPref = (FacebookPreference) prefsActivity.findPreference(name);
		ownPref.getClient().addSignListener(ownPref.signListener);
	}
}
