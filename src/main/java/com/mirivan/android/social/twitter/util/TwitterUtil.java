package com.mirivan.android.social.twitter.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mirivan.android.social.facebook.FacebookUtils;
import com.mirivan.android.social.twitter.TwitterConstants;

import oauth.signpost.AbstractOAuthConsumer;

/**
 * Keeps the Twitter OAuth token in private preferences.
 */
public class TwitterUtil implements TwitterConstants {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
	}

	public static void clearCredentials(Context context) {
		// Clears the whole file, both token and secret.
		getPreferences(context).edit().clear().commit();
	}

	/**
	 * Sets the stored token and secret on the consumer (null when none is stored); a null consumer
	 * is left alone.
	 */
	public static void restoreCredentials(Context context, AbstractOAuthConsumer consumer) {
		if (consumer != null) {
			SharedPreferences preferences = getPreferences(context);
			consumer.setTokenWithSecret(preferences.getString(OAUTH_TOKEN, null),
					preferences.getString(OAUTH_TOKEN_SECRET, null));
		}
	}

	public static void saveCredentials(Context context, AbstractOAuthConsumer consumer) {
		// The consumer must be non-null here, unlike in restoreCredentials.
		getPreferences(context).edit().putString(OAUTH_TOKEN, consumer.getToken())
				.putString(OAUTH_TOKEN_SECRET, consumer.getTokenSecret()).commit();
	}

	/**
	 * The parameters of the OAuth callback URL.
	 */
	public static Bundle parseUrl(String url) {
		// Reads both the query and the fragment, the same way as the Facebook redirect.
		return FacebookUtils.parseUrl(url);
	}
}
