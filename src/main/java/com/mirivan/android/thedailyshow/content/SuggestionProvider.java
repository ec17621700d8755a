/*
 * Stores recent search queries for suggestions under its authority; DATABASE_MODE_QUERIES records
 * the query text only, without a second line.
 */
package com.mirivan.android.thedailyshow.content;

import android.content.SearchRecentSuggestionsProvider;

public class SuggestionProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.mirivan.android.thedailyshow.SuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public SuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
