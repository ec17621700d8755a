/*
 * Builds a Feed from the XML resource bundled with the app, passing the resource's parser straight
 * to FeedContentParser.
 */
package com.mirivan.android.cst.base.bo.provider;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.mirivan.android.cst.base.bo.Feed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Returns {@link Feed} object from the feed prepackaged in the resources.
 */
public class PrepackagedApplicationsProvider implements FeedProvider {

	private static final String LOG_TAG = PrepackagedApplicationsProvider.class
			.getName();
	private final Resources mResources;
	private final int mPrepackagedFeedResourceId;
	private final FeedContentParser mFeedContentParser;

	PrepackagedApplicationsProvider(final Resources resources,
			final int prepackagedFeedResourceId) {
		mFeedContentParser = new FeedContentParser();
		mResources = resources;
		mPrepackagedFeedResourceId = prepackagedFeedResourceId;
	}

	@Override
	public Feed getFeed() throws XmlPullParserException, IOException {

		Feed feed = null;
		XmlResourceParser xmlResourceParser = null;

		// A missing resource id is caught and its stack trace printed, so the caller gets null
		// instead of an exception. Parse errors still propagate to the caller.
		try {
			xmlResourceParser = mResources
					.getXml(mPrepackagedFeedResourceId);

			feed = mFeedContentParser.getFeed(xmlResourceParser);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} finally {
			// The parser is null only when getXml itself failed; otherwise it is closed whether
			// parsing succeeded or threw.
			if (xmlResourceParser != null) {
				xmlResourceParser.close();
			}
		}
		return feed;
	}
}
