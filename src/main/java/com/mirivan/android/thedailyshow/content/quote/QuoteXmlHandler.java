/*
 * Streams quote XML and turns each quote element into a Quote with at most one Video. The parser
 * calls startDocument, then startTag and endTag for each element, and getResult at the end. The
 * list, the current quote, the current video and a thumbnail flag are shared between the
 * callbacks, and their null state tells which element is open. A quote is kept only if it has an
 * id, a parsed date and a complete video.
 */
package com.mirivan.android.thedailyshow.content.quote;

import android.util.Log;

import com.mirivan.android.common.http.xml.IXmlHandler;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.thedailyshow.content.quote.bo.Quote;
import com.mirivan.android.thedailyshow.content.quote.bo.Video;
import com.mirivan.android.thedailyshow.util.TimeZoneUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class QuoteXmlHandler implements IXmlHandler{

	private static final String TAG = QuoteXmlHandler.class.getSimpleName();

	private static final String IMAGE_RESIZER = "http://cmt.mtvnimages.com/uri/mgid:file:http:shared:";

	private static final String HTTP_PROTOCOL = "http://";

	private static final String TAG_QUOTES = "quotes";

	private static final String TAG_QUOTE = "quote";

	private static final String TAG_ID = "id";

	private static final String TAG_VIDEO = "video";

	private static final String TAG_LIMELIGHT_URL = "limelight_url";

	private static final String TAG_TITLE = "title";

	private static final String TAG_INTRO = "intro";

	private static final String TAG_BODY = "body";

	private static final String TAG_AUTHOR = "author";

	private static final String TAG_DATE = "date";

	private static final String TAG_THUMBNAIL = "thumbnail";

	private static final String ATTR_WIDTH = "width";

	private static final String ATTR_HEIGHT = "height";

	private static final String TAG_URL = "url";

	private static final String TAG_LINK = "link";

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private static final String NEW_DATE_FORMAT = "MMMddyyyy";

	private Quote mCurrentQuote;

	private Video mCurrentVideo;

	private List<Quote> mListQuote;

	/**
	 * Set by a thumbnail start tag so that the next url end tag is taken as the thumbnail and not
	 * as the video url.
	 */
	private boolean isThumbnail = false;

	/**
	 * Builds the display string, such as "Mar052012", in the device's default time zone.
	 */
	private final SimpleDateFormat newDateFormat = new SimpleDateFormat(NEW_DATE_FORMAT, Locale.US);
	/**
	 * Reads dates such as "2012-03-05"; its zone is set to US time in startDocument.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US); 


	public QuoteXmlHandler() {

	}

	/**
	 * Must run before any date tag, or dates are read in the device's default zone.
	 */
	public void startDocument() {
		dateFormat.setTimeZone(TimeZoneUtils.getUSTimeZone());
	}

	/**
	 * Opening tags only create objects or raise the thumbnail flag; text values are all handled in
	 * endTag.
	 */
	public void startTag(String name, XmlPullParser xml) {
		if (name.equalsIgnoreCase(TAG_QUOTES)) {
			mListQuote = new ArrayList<Quote>();
		} else if (name.equalsIgnoreCase(TAG_QUOTE)) {
			mCurrentQuote = new Quote();
		} else if (name.equalsIgnoreCase(TAG_VIDEO)) {
			mCurrentVideo = new Video();
		} else if (name.equalsIgnoreCase(TAG_THUMBNAIL) && mCurrentVideo != null) {
			isThumbnail = true;
			try {
				// A missing or non-numeric attribute throws and is ignored; if height fails, width
				// is never set either.
				mCurrentVideo.setHeight(Integer.valueOf(xml.getAttributeValue(null, ATTR_HEIGHT)));
				mCurrentVideo.setWidth(Integer.valueOf(xml.getAttributeValue(null, ATTR_WIDTH)));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Tags are ignored until both a quotes list and an open quote exist, so elements outside a
	 * quote are skipped.
	 */
	public void endTag(String name, String value) {

		if (mListQuote == null || mCurrentQuote == null) {
			return;
		}

		// Inside a video, id belongs to the video, so the quote id is only taken while no video is
		// open.
		if (name.equalsIgnoreCase(TAG_ID) && mCurrentVideo == null) {
			mCurrentQuote.setId(value);
		} else if (name.equalsIgnoreCase(TAG_BODY)) {
			mCurrentQuote.setBody(value);
		} else if (name.equalsIgnoreCase(TAG_AUTHOR)) {
			mCurrentQuote.setAuthor(value);
		} else if (name.equalsIgnoreCase(TAG_TITLE)) {
			mCurrentQuote.setTitle(value);
		} else if (name.equalsIgnoreCase(TAG_INTRO)) {
			mCurrentQuote.setIntro(value);
		} else if (name.equalsIgnoreCase(TAG_DATE)) {

			// Strict parsing rejects out-of-range values such as month 13 instead of rolling them
			// over.
			dateFormat.setLenient(false);
			Date date = null;
			try {
				// Only the text before the first "|" is parsed; for example "2012-03-05|extra"
				// gives "2012-03-05".
				date = dateFormat.parse(value.split("\\|")[0]);

				// shift the parsed day by 23 hours
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// Midnight US time on the parsed day becomes 23:00 on that same day.
				cal.add(Calendar.HOUR_OF_DAY, 23); 

				date = cal.getTime();

				mCurrentQuote.setDateAsStringValue(newDateFormat.format(date));
				mCurrentQuote.setDate(date);
			} catch (Exception e) {
				// If parsing failed, date is still null here and the quote keeps no date, so it is
				// dropped at its end tag.
				Log.e(TAG,"error convert date : " + date,e);
			}
		} else if (name.equalsIgnoreCase(TAG_QUOTE)) {//end tag
			// A quote missing its video, date or id is discarded; the current quote is cleared in
			// every case.
			if (mCurrentQuote.getVideo() != null && mCurrentQuote.getDate() != null && !StringUtil.isEmpty(mCurrentQuote.getId()) ) {
				mListQuote.add(mCurrentQuote);
			}
			mCurrentQuote = null;
		}

		// Runs after the quote branches, so a tag inside a video can update both the quote and the
		// video.
		if (mCurrentVideo != null) {
			// tags inside the quote's video element
			if (name.equalsIgnoreCase(TAG_ID)) {
				mCurrentVideo.setId(value);
			} else if (name.equalsIgnoreCase(TAG_TITLE)) {
				mCurrentVideo.setTitle(value);
			}  else if (name.equalsIgnoreCase(TAG_URL) && isThumbnail) {
				mCurrentVideo.setThumbnail(value);

				isThumbnail = false;
			} else if (name.equalsIgnoreCase(TAG_URL)) {
				mCurrentVideo.setUrl(value);
			} else if (name.equalsIgnoreCase(TAG_LINK)) {
				mCurrentVideo.setLink(value);
			} else if (name.equalsIgnoreCase(TAG_LIMELIGHT_URL)) {
				mCurrentVideo.setLimelightUrl(value);
			} else if (name.equalsIgnoreCase(TAG_VIDEO)) {
				// A video is attached only if link, title, id and limelight url are all non-empty;
				// otherwise it is dropped.
				if (!StringUtil.isEmpty(mCurrentVideo.getLink()) && !StringUtil.isEmpty(mCurrentVideo.getTitle()) && !StringUtil.isEmpty(mCurrentVideo.getId())&& !StringUtil.isEmpty(mCurrentVideo.getLimelightUrl())){
					mCurrentQuote.setVideo(mCurrentVideo);
				}
				mCurrentVideo = null;
			}
		}		
	}


	/**
	 * Returns null instead of an empty list when no quote passed the checks.
	 */
	public Object getResult () {
		if (mListQuote == null || mListQuote.size() == 0) {
			return null;
		} 
		return mListQuote;
	}

}
