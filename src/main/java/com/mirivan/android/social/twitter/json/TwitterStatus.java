package com.mirivan.android.social.twitter.json;

import com.mirivan.android.common.http.json.BaseModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One status of a user's timeline.
 */
public class TwitterStatus extends BaseModel {

	private static final String CREATED_AT_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";

	private String createdAt;
	private Date date;

	public TwitterStatus(JSONObject json) {
		// optString gives "" when the key is missing. convert then fails to parse it and leaves
		// date null.
		createdAt = json.optString("created_at");
	}

	/**
	 * Parses the created_at text into a date; an unreadable one leaves the date unset.
	 */
	public void convert() {
		try {
			// Locale.US lets the English day and month names parse under any device locale.
			date = new SimpleDateFormat(CREATED_AT_FORMAT, Locale.US).parse(createdAt);
		} catch (ParseException e) {
			date = null;
		}
	}
}
