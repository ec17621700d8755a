/*
 * Plain holder that a feed parser fills through its setters; the applications and the ticker can
 * be read back.
 */
package com.mirivan.android.cst.base.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed cross-sell feed: its applications and its ticker.
 */
public class Feed {

	/**
	 * Starts as an empty list, so reading it before setListApplication gives no null.
	 */
	private List<Application> mListApplication = new ArrayList<Application>();
	private TickerData mTicker;
	private String mPubDate;
	private String mTitle;

	public List<Application> getListApplication() {
		return mListApplication;
	}

	public void setListApplication(List<Application> listApplication) {
		this.mListApplication = listApplication;
	}

	/**
	 * Returns the one TickerData set by setTicker, or null before that.
	 */
	public TickerData getTickerList() {
		return mTicker;
	}

	public void setTicker(TickerData ticker) {
		this.mTicker = ticker;
	}

	public void setPubDate(String pubDate) {
		this.mPubDate = pubDate;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
}
