/*
 * Keeps only screen_name from the JSON text; malformed text or a missing screen_name makes the
 * constructor throw JSONException.
 */
package com.mirivan.android.social.twitter.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, as account/verify_credentials answers.
 */
public class TwitterUser {

	private String screenName;

	public TwitterUser(String json) throws JSONException {
		JSONObject user = new JSONObject(json);
		screenName = user.getString("screen_name");
	}
}
