/*
 * Walks a pull parser from its current event to the end of the document, passing each start and
 * end tag to an IXmlHandler together with the trimmed text collected just before the end tag.
 */
package com.mirivan.android.common.http.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlManager {

	public static void callListener(final XmlPullParser xml, IXmlHandler xmlHandler) throws XmlPullParserException, IOException {

		final StringBuilder value = new StringBuilder();

		int eventType = xml.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_DOCUMENT) {
				xmlHandler.startDocument();
			} else if (eventType == XmlPullParser.START_TAG) {
				// Because text is cleared at every tag boundary, for <a>x<b>y</b>z</a> the handler
				// gets endTag("b", "y") and then endTag("a", "z").
				value.setLength(0);
				xmlHandler.startTag(xml.getName(),xml);
			} else if (eventType == XmlPullParser.END_TAG) {
				xmlHandler.endTag(xml.getName(), value.toString().trim());
				value.setLength(0);
			} else if (eventType == XmlPullParser.TEXT) {
				value.append(xml.getText());
			}
			eventType = xml.next();
		}
	}
}
