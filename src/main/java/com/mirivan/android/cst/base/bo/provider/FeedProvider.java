package com.mirivan.android.cst.base.bo.provider;

import com.mirivan.android.cst.base.bo.Feed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/** 
 * Provides feed model data.
 */
public interface FeedProvider {
	/**
	 * @return Feed model data.
	 * @throws IOException exception parsing feed.
	 * @throws XmlPullParserException exception parsing xml.
	 */
	Feed getFeed() throws XmlPullParserException, IOException;
}
