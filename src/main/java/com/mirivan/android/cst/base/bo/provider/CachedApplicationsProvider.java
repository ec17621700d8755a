/*
 * Builds a Feed from the remote feed XML stored in a cache folder, parsed by FeedContentParser
 * through an XML pull parser. After parsing, it sets the cache folder as the absolute path on
 * every application and on the ticker, so their relative paths resolve against it.
 */
package com.mirivan.android.cst.base.bo.provider;

import com.mirivan.android.cst.base.bo.Application;
import com.mirivan.android.cst.base.bo.Feed;
import com.mirivan.android.cst.base.bo.TickerData;
import com.mirivan.android.cst.base.util.CachedApplicationsUtils;

import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Returns {@link Feed} object where application data is cached.
 */
public class CachedApplicationsProvider implements FeedProvider {

	private final String mCachedFeedFolderPath;
	private final FeedContentParser mFeedContentParser;

	CachedApplicationsProvider(String cachedFeedFolderPath) {
		mFeedContentParser = new FeedContentParser();
		mCachedFeedFolderPath = cachedFeedFolderPath;
	}

	@Override
	public Feed getFeed() throws XmlPullParserException, IOException {

		// Set up feed parser.
		XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
				.newInstance();
		// Namespace awareness only changes how tag names are reported; FeedContentParser matches
		// on getName, so plain local names are what it compares.
		xmlPullParserFactory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();

		// The file path is the folder, the separator and the stored file name, e.g. folder
		// "/data/files/cache" gives "/data/files/cache" + SEPARATOR + the XML file name.
		String feedContentFilePath = mCachedFeedFolderPath
				+ CachedApplicationsUtils.SEPARATOR
				+ CachedApplicationsUtils.STORED_REMOTE_FEED_FILE_NAME_XML;

		// Opened before the try, so a missing file throws FileNotFoundException (an IOException)
		// straight to the caller with nothing to close.
		FileReader feedReader = new FileReader(feedContentFilePath);
		Feed feed;
		try {
			xmlPullParser.setInput(feedReader);
			feed = mFeedContentParser.getFeed(xmlPullParser);
		} finally {
			// Closing in finally releases the file even when parsing throws partway through.
			feedReader.close();
		}
		// The parser returns null when it never sees a start-of-document event, and then there is
		// nothing to adjust.
		if (feed == null) {
			return null;
		}

		// Point application pictures at the cache folder.
		List<Application> applications = feed.getListApplication();
		if (applications != null) {
			for (Application application : applications) {
				application.setAbsolutePath(mCachedFeedFolderPath);
			}
		}

		// The ticker may be absent, because the parser attaches it only when it has some content.
		TickerData ticker = feed.getTickerList();
		if (ticker != null) {
			ticker.setAbsolutePath(mCachedFeedFolderPath);
		}
		return feed;
	}

}
