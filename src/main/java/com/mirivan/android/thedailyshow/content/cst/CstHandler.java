/*
 * Builds a Feed of applications and their platforms from pull-parser callbacks. startDocument
 * creates the Feed, startTag opens an Application or Platform and reads its attributes, and endTag
 * fills text values into whichever is open and commits finished objects upward: platforms into the
 * current application, applications into the feed. The open application and platform are held in
 * fields between callbacks, so tags are expected nested as application, platform, then their
 * children. getResult returns the feed holding only applications that passed the filters.
 */
package com.mirivan.android.thedailyshow.content.cst;

import android.util.Log;

import com.mirivan.android.common.http.xml.IXmlHandler;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.cst.base.bo.Application;
import com.mirivan.android.cst.base.bo.Feed;
import com.mirivan.android.cst.base.bo.Platform;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Handler for CST
 *
 */
public class CstHandler implements IXmlHandler {
	private static final String LOG_TAG = CstHandler.class.getSimpleName();
	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";

	private Application currentApplication = null;
	private Platform currentPlatform = null;
	private Feed feed;

	public CstHandler() {
		super();
	}

	@Override
	public void startDocument() {
		feed = new Feed();
	}

	@Override
	public void startTag(String tagName, XmlPullParser xpp) {
		if (tagName.equalsIgnoreCase("application_list")) {

			Log.d(LOG_TAG, "start application list");

		} else if (tagName.equalsIgnoreCase("application")) {

			Log.d(LOG_TAG, "new application");
			currentApplication = new Application();
			// A missing or non-numeric order attribute makes Integer.valueOf throw, and the order
			// falls back to 0; for example order="3" gives 3 and order="x" gives 0.
			Integer order = 0;
			try {
				order = Integer.valueOf(xpp.getAttributeValue(null, "order"));
			} catch (Exception e) {
				order = 0;
			}

			Log.d(LOG_TAG, "order:" + order);
			currentApplication.setOrder(order);

		} else if (tagName.equalsIgnoreCase("platform")) {

			Log.d(LOG_TAG, "new platform");
			currentPlatform = new Platform();
			currentPlatform.setReleased(xpp.getAttributeValue(null, "released"));
			currentPlatform.setVersion(xpp.getAttributeValue(null, "version"));
			currentPlatform.setName(xpp.getAttributeValue(null, "name"));

		} else if ((currentPlatform != null) && (tagName.equalsIgnoreCase("image"))) {

			Log.d(LOG_TAG, "image:" + xpp.getAttributeValue(null, "url"));
			if (StringUtil.isEmpty(currentPlatform.getImage())) {
				if (!StringUtil.isEmpty(xpp.getAttributeValue(null, "url"))) {
					if (xpp.getAttributeValue(null, "url").startsWith(HTTP) || xpp.getAttributeValue(null, "url").startsWith(HTTPS)) {
						currentPlatform.setImage(xpp.getAttributeValue(null, "url"));
					}
				}
			}

	    }

	}

	@Override
	public void endTag(String tag, String value) {

		// Closing tags seen while no application is open are ignored.
		if (currentApplication != null) {

			if (tag.equalsIgnoreCase("application")) {

				if (feed != null) {

					// save all in feed
					List<Application> listApplication = feed.getListApplication();
					if (listApplication == null) {
						listApplication = new ArrayList<Application>();
						feed.setListApplication(listApplication);
					}

					if (currentApplication.getDescription() == null) {
						currentApplication.setDescription("");
					}

					// An application is kept only when its type is not NONE, it has a name, and
					// its main platform has both an image and a URL; otherwise it is dropped
					// silently.
					if (!currentApplication.getApplicationType().equals(Application.ApplicationType.NONE) && !StringUtil.isEmpty(currentApplication.getName()) && !StringUtil.isEmpty(currentApplication.getMainPlatform().getImage()) && !StringUtil.isEmpty(currentApplication.getMainPlatform().getUrl())) {
						listApplication.add(currentApplication);
					}
					// Clearing the open application puts every following tag, until the next
					// application tag, under the guard above.
					currentApplication = null;
				}

			} else if (tag.equalsIgnoreCase("name")) {
				
				Log.d(LOG_TAG, "name:" + value);
				currentApplication.setName(value.trim());
				
			} else if (tag.equalsIgnoreCase("description")) {
				Log.d(LOG_TAG, "description:" + value);
				if (value == null) {
					value = "";
				}
				currentApplication.setDescription(value.trim());
				
			} else if (tag.equalsIgnoreCase("platform")) {
				Log.d(LOG_TAG, "add platform:" + value);
				String url = currentPlatform.getUrl();
				
				// Platforms without an http or https URL are not attached, but the open platform
				// is cleared either way.
				if (!StringUtil.isEmpty(url) && (url.startsWith(HTTP) || url.startsWith(HTTPS))) {

					List<Platform> listPlatform = currentApplication.getPlatforms();
					if (listPlatform == null) {
						listPlatform = new ArrayList<Platform>();
						currentApplication.setPlatforms(listPlatform);
					}
					listPlatform.add(currentPlatform);
				}

				currentPlatform = null;
				
			} else if (currentPlatform != null && tag.equalsIgnoreCase("free")) {
				Log.d(LOG_TAG, "free:" + value);
				currentPlatform.setFree(value);
				
			} else if (currentPlatform != null && tag.equalsIgnoreCase("paid")) {
				Log.d(LOG_TAG, "paid:" + value);
				currentPlatform.setPaid(value);
			}
		}
	}

	@Override
	public Object getResult() {
		return feed;
	}

}
