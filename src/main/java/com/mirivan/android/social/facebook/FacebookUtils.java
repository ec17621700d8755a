package com.mirivan.android.social.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the Facebook session in private preferences and reads the Graph API's answers.
 */
public class FacebookUtils implements FacebookConst {

	private static SharedPreferences getPreferences(Context context) {
		// One private preferences file, named KEY, holds the token, the expiry and the user id.
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
	}

	public static void clearCredentials(Context context) {
		// Clears the whole file, so the user id is lost too. commit writes before it returns.
		getPreferences(context).edit().clear().commit();
	}

	/**
	 * Sets the stored token and expiry on the client: null and 0 when none is stored.
	 */
	public static void restoreCredentials(Context context, FacebookClient client) {
		SharedPreferences preferences = getPreferences(context);
		client.setAccessToken(preferences.getString(TOKEN, null));
		client.setAccessExpires(preferences.getLong(EXPIRES, 0));
	}

	public static void saveCredentials(Context context, FacebookClient client) {
		getPreferences(context).edit().putString(TOKEN, client.getAccessToken())
				.putLong(EXPIRES, client.getAccessExpires()).commit();
	}

	public static void saveUserId(Context context, String userId) {
		getPreferences(context).edit().putString(USER_ID, userId).commit();
	}

	public static String getUserId(Context context) {
		return getPreferences(context).getString(USER_ID, null);
	}

	/**
	 * The parameters of a redirect URL, from its query and from its fragment, where OAuth puts
	 * the token.
	 */
	public static Bundle parseUrl(String url) {
		Bundle params = new Bundle();
		Uri uri = Uri.parse(url);
		putParams(params, uri.getEncodedQuery());
		// The fragment is read after the query, so a fragment key replaces a query key with the
		// same name.
		putParams(params, uri.getEncodedFragment());
		return params;
	}

	private static void putParams(Bundle params, String encoded) {
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				int equals = pair.indexOf('=');
				// Skips pairs with no '=' or with an empty name; a value may be empty. For
				// example, "a=1&b&=2" keeps only a.
				if (equals > 0) {
					// Splitting happens before decoding, so an encoded '&' or '=' stays inside its
					// value.
					params.putString(Uri.decode(pair.substring(0, equals)), Uri.decode(pair.substring(equals + 1)));
				}
			}
		}
	}

	/**
	 * The Graph API answers "true" or "false" to some requests and a JSON object to the others;
	 * "false" and an object holding an error are thrown as FacebookShareException.
	 */
	public static JSONObject parseJson(String response) throws JSONException {
		// Trimmed so that surrounding whitespace does not defeat the "true" and "false" checks.
		String body = response.trim();
		if (body.equals("false")) {
			throw new FacebookShareException("request failed");
		}
		if (body.equals("true")) {
			// "true" is wrapped into an object, so callers always get a JSONObject.
			body = "{\"value\":true}";
		}
		JSONObject json = new JSONObject(body);
		if (json.has("error")) {
			JSONObject error = json.optJSONObject("error");
			// The error may be an object carrying a message or a plain string.
			throw new FacebookShareException(error == null ? json.getString("error") : error.optString("message"));
		}
		if (json.has("error_msg")) {
			throw new FacebookShareException(json.getString("error_msg"));
		}
		return json;
	}
}
