/*
 * Picks where the application feed is read from: if the app's private files directory exists, it
 * asks CachedApplicationsUtils for a cached feed folder and reads from there when one is found.
 * Otherwise it falls back to the feed XML bundled as a resource.
 */
package com.mirivan.android.cst.base.bo.provider;

import android.content.Context;

import com.mirivan.android.cst.base.util.CachedApplicationsUtils;

import java.io.File;

/**
 * Returns {@link FeedProvider} object based on where application data is
 * cached.
 */
public class ApplicationsProviderFactory {
	public static FeedProvider getFeedProvider(Context context,
			int prepackagedFeedResourceId) {
		FeedProvider feedProvider;

		String path = context.getFilesDir().getAbsolutePath();
		File file = new File(path);
		if (path != null && file.exists() && file.isDirectory()) {

			String cachedFeedFolderPath = CachedApplicationsUtils.getInstance(
					context.getFilesDir().getAbsolutePath())
					.getCachedApplicationsFolderPath();

			// A null folder path means nothing usable is cached, so the bundled resource is used,
			// the same as when the files directory is missing.
			if (cachedFeedFolderPath != null) {
				feedProvider = new CachedApplicationsProvider(
						cachedFeedFolderPath);
			} else {
				feedProvider = new PrepackagedApplicationsProvider(
						context.getResources(), prepackagedFeedResourceId);
			}
		} else {
			feedProvider = new PrepackagedApplicationsProvider(context
					.getResources(), prepackagedFeedResourceId);
		}
		return feedProvider;
	}
}
