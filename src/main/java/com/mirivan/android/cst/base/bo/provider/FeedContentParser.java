/*
 * Turns a feed XML stream into a Feed by walking pull-parser events in one pass. Start tags create
 * objects (ticker, ticker bar, ticker text, application, platform) and read attributes. End tags
 * store the text gathered since the previous tag into whichever object is current. The flags for
 * being inside a ticker or a button decide which branch an "image", "link" or "color" tag reaches.
 * Malformed nesting raises XmlPullParserException, and the finished application list is sorted
 * with ApplicationComparator.
 */
package com.mirivan.android.cst.base.bo.provider;

import android.graphics.Color;
import android.util.Log;

import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.cst.base.bo.Application;
import com.mirivan.android.cst.base.bo.Feed;
import com.mirivan.android.cst.base.bo.Platform;
import com.mirivan.android.cst.base.bo.TickerBar;
import com.mirivan.android.cst.base.bo.TickerData;
import com.mirivan.android.cst.base.bo.TickerEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeedContentParser {

	private static final String LOG_TAG = FeedContentParser.class
			.getSimpleName();
	/**
	 * These flags are instance fields, reset at the start of getFeed, so a document that ends
	 * inside a ticker or button leaves nothing set for the next call on the same parser object.
	 */
	private boolean mStartTicker = false;
	private boolean mStartLeftButton = false;
	private boolean mStartRightButton = false;

	/**
	 * @return Returns feed content object from inputstream (online or
	 *         offline).
	 */
	public Feed getFeed(final XmlPullParser xpp) throws XmlPullParserException,
			IOException {
		// The flags are reset here, so one parser object can be reused for several documents in
		// turn.
		mStartTicker = mStartLeftButton = mStartRightButton = false;
		Feed feed = null;

		Application app = null;
		Platform platform = null;

		TickerData ticker = null;
		// Holds the character data seen since the most recent start or end tag; both kinds of tag
		// clear it. For "<name>Foo</name>", the name end tag therefore sees exactly "Foo".
		StringBuilder sb = new StringBuilder();
		TickerEntity tickerText = null;

		// Reading begins at the parser's current event, and the Feed is created only on
		// START_DOCUMENT. A parser that has already moved past that event leaves feed null, so
		// feed-level end tags throw and the method returns null.
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_DOCUMENT) {

				feed = new Feed();
			} else if (eventType == XmlPullParser.START_TAG) {
				sb.setLength(0);
				// Tag names are matched case-insensitively, and the branches are tested in order,
				// so the first match wins. An "image" inside the ticker but outside a button sets
				// the bar background. An "image" inside a button sets that button's image. Any
				// other "image" goes to the current platform.
				if (xpp.getName().equalsIgnoreCase("ticker")) {
					Log.d(LOG_TAG, "start ticker list");
					ticker = new TickerData();
					mStartTicker = true;
				} else if (xpp.getName().equalsIgnoreCase("ticker_bar")) {
					Log.d(LOG_TAG, "start ticker bar");
					if (ticker == null)
						throw new XmlPullParserException(
								"ticker_bar does not input before ticker_list");
					ticker.setTickerBar(new TickerBar());
				} else if (xpp.getName().equalsIgnoreCase("color")
						&& mStartTicker) {
					Log.d(LOG_TAG, "start ticker color");
				} else if (xpp.getName().equalsIgnoreCase("image")
						&& mStartTicker && (!mStartLeftButton)
						&& (!mStartRightButton)) {
					Log.d(LOG_TAG, "start ticker image");
					if (ticker == null)
						throw new XmlPullParserException(
								"image does not input before ticker_list");
					if (ticker.getTickerBar() == null)
						throw new XmlPullParserException(
								"image does not input before ticker_bar");
					ticker.getTickerBar().setBackgroundImageUrl(
							xpp.getAttributeValue(null, "url"));
				} else if (xpp.getName().equalsIgnoreCase("left_button")) {
					Log.d(LOG_TAG, "start ticker left button");
					mStartLeftButton = true;
				} else if (xpp.getName().equalsIgnoreCase("right_button")) {
					Log.d(LOG_TAG, "start ticker right button");
					mStartRightButton = true;
				} else if (xpp.getName().equalsIgnoreCase("link")
						&& (mStartLeftButton || mStartRightButton)) {
					Log.d(LOG_TAG, "start ticker link");
				} else if (xpp.getName().equalsIgnoreCase("image")
						&& (mStartLeftButton || mStartRightButton)) {
					Log.d(LOG_TAG, "start ticker image left or right button");
					if (ticker == null)
						throw new XmlPullParserException(
								"image does not input before ticker_list");
					// The left button takes precedence if both button flags are set at once.
					if (mStartLeftButton)
						ticker.setLeftButtonImageUrl(xpp.getAttributeValue(
								null, "url"));
					else if (mStartRightButton)
						ticker.setRightButtonImageUrl(xpp.getAttributeValue(
								null, "url"));
				} else if (xpp.getName().equalsIgnoreCase("text")) {
					Log.d(LOG_TAG, "start ticker");
					// Any "text" tag starts a new ticker entry, whether or not it is inside a
					// ticker; the entry is added to the ticker only at its end tag while the
					// ticker flag is set.
					tickerText = new TickerEntity();
					Integer order = 0;
					try {
						// A missing attribute (null) or a non-number such as "abc" makes
						// Integer.valueOf throw, which is swallowed, so the order stays 0.
						order = Integer.valueOf(xpp.getAttributeValue(null,
								"order"));
					} catch (Exception e) {
					}

					Log.d(LOG_TAG, "order:" + order);
					tickerText.setOrder(order);
				} else if (xpp.getName().equalsIgnoreCase("text")
						&& mStartTicker) {
					Log.d(LOG_TAG, "start ticker text");
				} else if (xpp.getName().equalsIgnoreCase("application_list")) {
					Log.d(LOG_TAG, "start application list");
				} else if (xpp.getName().equalsIgnoreCase("application")) {
					Log.d(LOG_TAG, "new application");
					// Each "application" start replaces the current application. Its name,
					// description and platforms fill the new object until the next application
					// starts.
					app = new Application();

					Integer order = 0;
					try {
						order = Integer.valueOf(xpp.getAttributeValue(null,
								"order"));
					} catch (Exception e) {
					}

					Log.d(LOG_TAG, "order:" + order);
					app.setOrder(order);
				} else if (xpp.getName().equalsIgnoreCase("platforms")) {
					Log.d(LOG_TAG, "start platforms");
					if (app == null)
						throw new XmlPullParserException(
								"platforms does not input before application");
					app.setPlatforms(new ArrayList<Platform>());
				} else if (xpp.getName().equalsIgnoreCase("platform")) {
					Log.d(LOG_TAG, "new platform");
					// The platform's released, version and name come from attributes; its image,
					// free and paid values are filled in by later tags.
					platform = new Platform();
					platform.setReleased(xpp.getAttributeValue(null, "released"));
					platform.setVersion(xpp.getAttributeValue(null, "version"));
					platform.setName(xpp.getAttributeValue(null, "name"));

				} else if (xpp.getName().equalsIgnoreCase("image")) {
					Log.d(LOG_TAG,
							"image:" + xpp.getAttributeValue(null, "url"));
					if (platform == null)
						throw new XmlPullParserException(
								"image does not input before platform");
					// Only the first image under a platform is kept; later images are ignored
					// while an image is already set.
					if (StringUtil.isEmpty(platform.getImage())) {
						platform.setImage(xpp.getAttributeValue(null, "url"));
					}
				}

			} else if (eventType == XmlPullParser.END_TAG) {

				if (xpp.getName().equalsIgnoreCase("ticker")) {
					Log.d(LOG_TAG, "end ticker list");
					if (feed == null)
						throw new XmlPullParserException(
								"end ticker_list does not input before feed");
					 // A ticker with no button images, no bar and no text entries is dropped.
					 // Otherwise it is attached to the feed. Either way the ticker flag is
					 // cleared.
					 if (StringUtil.isEmpty(ticker.getLeftButtonImageUrl())&&
						  StringUtil.isEmpty(ticker.getRightButtonImageUrl())&&
						  ticker.getTickerBar()==null&&(ticker.getListTicker()==null||ticker.getListTicker().isEmpty()))
							  {
						  }else{
							feed.setTicker(ticker);
						  }
					mStartTicker = false;
				} else if (xpp.getName().equalsIgnoreCase("ticker_bar")) {
					Log.d(LOG_TAG, "end ticker bar");

				} else if (xpp.getName().equalsIgnoreCase("color")
						&& (mStartTicker)) {
					Log.d(LOG_TAG, "end ticker background color");
					if (ticker == null)
						throw new XmlPullParserException(
								"end color does not input before ticker_list");
					if (ticker.getTickerBar() == null)
						throw new XmlPullParserException(
								"end color does not input before ticker_bar");
					try {
						// Trimmed text such as "#FF0000" is parsed by Color.parseColor, and empty
						// text leaves the background colour unset. An unparseable value is
						// rethrown as an XmlPullParserException, which aborts the whole parse.
						String sColor = sb.toString().trim();
						if (!sColor.equals("")) {
							int color = Color.parseColor(sColor);
							ticker.getTickerBar().setBackgroundColor(color);
						}
					} catch (Exception e) {
						throw new XmlPullParserException("color is not valid");
					}
				} else if (xpp.getName().equalsIgnoreCase("image")
						&& (mStartTicker)) {
					Log.d(LOG_TAG, "end ticker background image");

				} else if (xpp.getName().equalsIgnoreCase("left_button")) {
					Log.d(LOG_TAG, "end ticker left button");
					mStartLeftButton = false;
				} else if (xpp.getName().equalsIgnoreCase("right_button")) {
					Log.d(LOG_TAG, "end ticker right button");
					mStartRightButton = false;
				} else if (xpp.getName().equalsIgnoreCase("link")
						&& (mStartLeftButton || mStartRightButton)) {
					Log.d(LOG_TAG, "end link for left or right button");
					if (ticker == null)
						throw new XmlPullParserException(
								"end buttons does not input before ticker_list");
					// The link text is trimmed and stored on whichever button is open.
					if (mStartLeftButton)
						ticker.setLeftButtonLink(sb.toString().trim());
					else if (mStartRightButton)
						ticker.setRightButtonLink(sb.toString().trim());
				} else if (xpp.getName().equalsIgnoreCase("image")
						&& (mStartLeftButton || mStartRightButton)) {
					Log.d(LOG_TAG, "end image for left or right button");
				} else if (xpp.getName().equalsIgnoreCase("text")
						&& (mStartTicker)) {
					Log.d(LOG_TAG, "end ticker item text");
					if (ticker == null)
						throw new XmlPullParserException(
								"end tickers does not input before ticker_list");
					if (tickerText == null)
						throw new XmlPullParserException(
								"end text does not input before ticker");
					// The entry's order was already set from its start tag; here it gets its
					// trimmed text and joins the ticker's list.
					tickerText.setText(sb.toString().trim());
					Log.d(LOG_TAG, "end ticker item");
					ticker.addTickerText(tickerText);
				} else if (xpp.getName().equalsIgnoreCase("application")) {
					if (feed == null)
						throw new XmlPullParserException(
								"end application does not input before feed");
					// The application goes into the list the Feed already holds. If the Feed has
					// no list, parsing fails.
					List<Application> listApp = feed.getListApplication();
					if (listApp == null)
						throw new XmlPullParserException(
								"end application does not input before platforms");
					// A missing description is stored as an empty string, so later readers never
					// see null there.
					if (app.getDescription() == null) {
						app.setDescription("");
					}
					// Applications whose type is NONE are parsed but left out of the feed.
					if(!app.getApplicationType().equals(Application.ApplicationType.NONE))
						listApp.add(app);
				} else if (xpp.getName().equalsIgnoreCase("name")) {
					Log.d(LOG_TAG, "name:" + sb.toString());
					if (app == null)
						throw new XmlPullParserException(
								"end name does not input before application");
					app.setName(sb.toString().trim());
				} else if (xpp.getName().equalsIgnoreCase("description")) {
					Log.d(LOG_TAG, "description:" + sb.toString());
					if (app == null)
						throw new XmlPullParserException(
								"end description does not input before application");

					app.setDescription(sb.toString().trim());
				} else if (xpp.getName().equalsIgnoreCase("platform")) {
					Log.d(LOG_TAG, "add platform:" + sb.toString());
					if (app == null)
						throw new XmlPullParserException(
								"end platform does not input before application");
					if (app.getPlatforms() == null)
						throw new XmlPullParserException(
								"end platform does not input before platforms");

					String url = platform.getUrl();
					if (!StringUtil.isEmpty(url)
							&& (url.startsWith("http://") || url
									.startsWith("https://"))) {
						app.getPlatforms().add(platform);
					} else {
						throw new XmlPullParserException(
								"free or paid is not valid");
					}
				} else if (xpp.getName().equalsIgnoreCase("free")) {
					String free = sb.toString();
					Log.d(LOG_TAG, "free:" + sb.toString());
					if (app == null)
						throw new XmlPullParserException(
								"end free does not input before application");
					if (platform == null)
						throw new XmlPullParserException(
								"end free does not input before platform");

					// The raw untrimmed text is stored, so surrounding whitespace in the XML is
					// kept.
					platform.setFree(free);
				} else if (xpp.getName().equalsIgnoreCase("paid")) {
					Log.d(LOG_TAG, "paid:" + sb.toString());
					if (app == null)
						throw new XmlPullParserException(
								"end paid does not input before application");

					platform.setPaid(sb.toString());
				} else if (xpp.getName().equalsIgnoreCase("pubDate")) {
					if (feed == null)
						throw new XmlPullParserException(
								"end pub_date does not input before feed");
					// Publication date and title are stored untrimmed, like free and paid.
					feed.setPubDate(sb.toString());
				} else if (xpp.getName().equalsIgnoreCase("title")) {
					if (feed == null)
						throw new XmlPullParserException(
								"end title does not input before feed");
					feed.setTitle(sb.toString());
				}
				sb.setLength(0);

			} else if (eventType == XmlPullParser.TEXT) {
				// Text events are appended rather than assigned, because one element's content can
				// arrive as several TEXT events.
				sb.append(xpp.getText());
			}
			eventType = xpp.next();

		}

		// the order of the applications in the xml is not kept;
		// non-WAP applications come first, then each group is ordered
		// by order index
		if(feed!=null && feed.getListApplication()!=null)
			Collections.sort(feed.getListApplication(),
					new ApplicationComparator());
		return feed;
	}

	/**
	 * 
	 * Sort list of application by priority
	 */
	private class ApplicationComparator implements Comparator<Application> {

		/**
		 * When exactly one of the two applications is WAP, the non-WAP one sorts first whatever
		 * the order values. For example, a WAP app with order 1 against a non-WAP app with order 5
		 * gives 1, so the WAP app moves after. Otherwise the lower order comes first, and equal
		 * orders compare as 0.
		 */
		@Override
		public int compare(Application object1, Application object2) {
			if (((object1.getApplicationType().equals(Application.ApplicationType.WAP)) || (object2
					.getApplicationType().equals(Application.ApplicationType.WAP)))
					&& ((!(object1.getApplicationType()
							.equals(Application.ApplicationType.WAP))) || (!(object2
							.getApplicationType().equals(Application.ApplicationType.WAP))))) {
				if ((!object1.getApplicationType()
						.equals(Application.ApplicationType.WAP))
						&& (object2.getApplicationType().equals(
								Application.ApplicationType.WAP))) {
					return -1;
				} else if ((object1.getApplicationType().equals(
						Application.ApplicationType.WAP))
						&& (!(object2.getApplicationType()
								.equals(Application.ApplicationType.WAP)))) {
					return 1;
				}
			} else if (object1.getOrder() > object2.getOrder()) {
				return 1;
			} else if (object1.getOrder() < object2.getOrder()) {
				return -1;
			}
			return 0;
		}

	}
}
