/*
 * Contract for receiving the document start and each start and end tag from XmlManager, and for
 * exposing a result.
 */
package com.mirivan.android.common.http.xml;

import org.xmlpull.v1.XmlPullParser;

public interface IXmlHandler {

	public void startDocument();

	public void endTag(String localName, String value);

	public void startTag(String localName,XmlPullParser xml);

	public Object getResult();

}
