package com.mirivan.android.social.twitter.json;

import org.json.JSONObject;

/**
 * One page of search results.
 */
public class Search {

	private String nextPage;

	public Search(JSONObject json) {
		// With a null fallback, an absent next_page gives null instead of "".
		nextPage = json.optString("next_page", null);
	}

	/**
	 * The query string of the next page, or null on the last one.
	 */
	public String getNextPage() {
		return nextPage;
	}
}
