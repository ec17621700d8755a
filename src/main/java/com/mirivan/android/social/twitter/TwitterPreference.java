/*
 * Settings entry for the Twitter account, tied to the shared Twitter client from SocialFactory.
 * The static onResume and onStop helpers find the preference by key, "twitterPref" by default, and
 * add or remove its sign listener on the client. The hosting PreferenceActivity should call them
 * in pairs from its lifecycle.
 */
package com.mirivan.android.social.twitter;

import android.content.Context;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;

import com.mirivan.android.social.SocialFactory;
import com.mirivan.android.social.common.CommonShareClient;
import com.mirivan.android.social.common.SocialPreference;

public class TwitterPreference extends SocialPreference {

	private static final String CLIENT_NAME = "Twitter";
	private static final String DEFAULT_KEY_TWITTER_PREF = "twitterPref";

	public TwitterPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TwitterPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwitterPreference(Context context) {
		super(context);
	}

	@Override
	public CommonShareClient getClient() {
		return SocialFactory.getInstance().getTwitterClient();
	}

	@Override
	public String getClientName() {
		return CLIENT_NAME;
	}

	public static void onStop(PreferenceActivity preferenceActivity, String keyPreference) {
		// The key must name a TwitterPreference on that screen, or the cast or the following call
		// fails.
		TwitterPreference preference = (TwitterPreference) preferenceActivity.findPreference(keyPreference);
		// Removing the listener also clears the client's login-in-progress flag.
		preference.getClient().removeSignListener(preference.signListener);
	}

	public static void onStop(PreferenceActivity preferenceActivity) {
		onStop(preferenceActivity, DEFAULT_KEY_TWITTER_PREF);
	}

	public static void onResume(PreferenceActivity preferenceActivity) {
		onResume(preferenceActivity, DEFAULT_KEY_TWITTER_PREF);
	}

	public static void onResume(PreferenceActivity preferenceActivity, String keyPreference) {
		TwitterPreference preference = (TwitterPreference) preferenceActivity.findPreference(keyPreference);
		preference.getClient().addSignListener(preference.signListener);
	}
}
