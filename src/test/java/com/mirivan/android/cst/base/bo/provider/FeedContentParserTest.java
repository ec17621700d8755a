/*
 * Feeds FeedContentParser.getFeed a pull parser over inline XML. The tests check that an
 * application is kept only when one of its platforms is Android or web, and that an unreadable
 * ticker color makes the whole parse fail.
 */
package com.mirivan.android.cst.base.bo.provider;

import static org.junit.Assert.assertEquals;

import com.mirivan.android.cst.base.bo.Feed;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@RunWith(RobolectricTestRunner.class)
public class FeedContentParserTest {

    /**
     * Builds a fresh pull parser over the string. getFeed is expected to read the document from
     * its start.
     */
    private static Feed parse(String xml) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        return new FeedContentParser().getFeed(parser);
    }

    /**
     * Builds one application with a single platform of the given name, an image, and a free link
     * that ends in the app's name.
     */
    private static String app(String name, String platform) {
        return "<application><name>" + name + "</name><platforms><platform name=\"" + platform + "\">"
            + "<image url=\"img\"/><free>http://example.com/" + name + "</free></platform></platforms></application>";
    }

    @Test
    public void anAppWithoutAnAndroidOrWebPlatformIsDropped() throws Exception {
        // Two apps, one on Android and one on iPhone. Only the Android one may remain.
        Feed feed = parse("<feed><application_list>" + app("kept", "Android") + app("dropped", "iPhone")
            + "</application_list></feed>");

        assertEquals(1, feed.getListApplication().size());
        assertEquals("kept", feed.getListApplication().get(0).getName());
    }

    /**
     * A color value that can't be read must throw XmlPullParserException rather than be skipped.
     */
    @Test(expected = XmlPullParserException.class)
    public void aFeedWithABrokenTickerColorIsRejected() throws Exception {
        parse("<feed><ticker><ticker_bar><color>not a color</color></ticker_bar></ticker></feed>");
    }
}
