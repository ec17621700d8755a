/*
 * Reports user actions in the gallery to Flurry Analytics through FlurryAgent. A lazily created
 * singleton keeps the application, position and count recorded by detailsTouched. detailsHide,
 * goToMarketTouched and goToWebTouched reuse that state to build event names and parameters, so
 * detailsTouched must run first: sendEvent reads the application's name. Swipe events are
 * throttled, and clear drops the instance so the next getInstance starts empty.
 */
package com.mirivan.android.cst.base.util;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.mirivan.android.cst.base.bo.Application;

import java.util.HashMap;
import java.util.Map;

public class FlurryController
{
	private static final String LOG_TAG = FlurryController.class.getSimpleName();
	private static FlurryController instance = null;
	private Application mCurrentApplication;
	private int mCurrentPosition;
	private int mCount;
	private static final String EVENT_DETAILS_TOUCHED = "detailsTouched";
	private static final String EVENT_DETAILS_HIDE = "detailsHide";
	private static final String EVENT_GO_TO_MARKET_TOUCHED = "goToMarketTouched";
	private static final String EVENT_GO_TO_WEB_TOUCHED = "goToWebTouched";
	private static final String EVENT_CST_SWIPED = "CST_swiped";
	private static final String EVENT_CST_MORE_BTN_TOUCHED = "moreBtnTouched";
	private static final String EVENT_CST_WEB_BTN_TOUCHED = "webBtnTouched";
	private static final String TILE = "tile";
	private static final String OF = "of";
	private static final String KEY_DOCK_COUNT = "dockCount";
	private static final String KEY_APP_TITLE = "appTitle";
	/**
	 * Minimum gap between two reported swipes, in milliseconds.
	 */
	private static final long SWIPE_EVENT_INTERVAL = 3000l;
	/**
	 * -1 means no swipe has been sent yet, so the first swipe always passes the throttle.
	 */
	private long mLastSwipped = -1;

	private FlurryController()
	{
	}

	public static FlurryController getInstance()
	{
		if (instance == null)
		{
			instance = new FlurryController();
		}
		return instance;
	}

	public void detailsTouched(Application application, int position, int count)
	{
		mCurrentApplication = application;
		mCurrentPosition = position;
		mCount = count;
		sendEvent(EVENT_DETAILS_TOUCHED);
	}

	public void detailsHide()
	{
		sendEvent(EVENT_DETAILS_HIDE);
	}

	public void goToMarketTouched()
	{
		sendEvent(EVENT_GO_TO_MARKET_TOUCHED);
	}

	public void goToWebTouched()
	{
		sendEvent(EVENT_GO_TO_WEB_TOUCHED);
	}
	
	public void clickCSTMore()
	{
		FlurryAgent.onEvent(EVENT_CST_MORE_BTN_TOUCHED);
	}
	
	public void clickCSTWeb()
	{
		FlurryAgent.onEvent(EVENT_CST_WEB_BTN_TOUCHED);
	}

	/**
	 * Every tile event carries the dock count and the title of the last touched application.
	 */
	private void sendEvent(String eventId)
	{
		String event = initEvent(eventId);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(KEY_DOCK_COUNT, Integer.valueOf(mCount));
		map.put(KEY_APP_TITLE, mCurrentApplication.getName());
		FlurryAgent.onEvent(event, map);
	}
	
	public void cstSwipped()
	{
		long currentTime = System.currentTimeMillis();
		// With a last send at 10000 ms, a swipe at 12000 is dropped because 13000 > 12000, while
		// one at 13000 is sent. A dropped swipe does not move the timer.
		if ((mLastSwipped + SWIPE_EVENT_INTERVAL) > currentTime)
		{
			Log.d(LOG_TAG, "'" + EVENT_CST_SWIPED + "' event was stripped.");
			return;
		}
		Log.d(LOG_TAG, "Is about to send '" + EVENT_CST_SWIPED + "' event.");
		mLastSwipped = currentTime;
		FlurryAgent.onEvent(EVENT_CST_SWIPED);
		Log.d(LOG_TAG, "'" + EVENT_CST_SWIPED + "' event was sent.");
	}

	/**
	 * Parts are joined with no separators. An application named Chess at position 2 of 5 with
	 * detailsTouched gives "Chesstile2of5detailsTouched". A null application leaves the name out.
	 */
	private String initEvent(String eventId)
	{
		StringBuilder builder = new StringBuilder();
		if (mCurrentApplication != null)
		{
			builder.append(mCurrentApplication.getName());
		}
		builder.append(TILE);
		builder.append(mCurrentPosition);
		builder.append(OF);
		builder.append(mCount);
		builder.append(eventId);
		String event = builder.toString();
		return event;
	}
	
	public static void clear()
	{
		instance = null;
	}
}
