/*
 * Collects the text of every value element, matched without regard to case, into a list in
 * document order; getResult returns that list, or null when no such element appeared.
 */
package com.mirivan.android.thedailyshow.content.search;

import com.mirivan.android.common.http.xml.IXmlHandler;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SearchRequestXmlHandler implements IXmlHandler {

	private List<String> mListSuggestions;

	private final static String TAG_VALUE =	"value";
	
	@Override
	public void startDocument() {
		
		
	}

	@Override
	public void startTag(String tag, XmlPullParser xml) {
	
		
	}

	@Override
	public void endTag(String tag, String tagValue) {
		if (tag.equalsIgnoreCase(TAG_VALUE)) {
			// startDocument does not reset the list, so a reused handler appends to its earlier
			// results.
			if (mListSuggestions == null) {
				mListSuggestions = new ArrayList<String>();
			}
			mListSuggestions.add(tagValue);
		}
		
	}

	@Override
	public Object getResult() {
		return mListSuggestions;
	}

}
