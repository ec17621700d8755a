/*
 * Holds everything the ticker shows: its bar, left and right button links and images, and the text
 * entries. Button images load lazily on first request, from the cache directory when one is set
 * and from resources otherwise. The entry list is sorted by order the first time it is read.
 */
package com.mirivan.android.cst.base.bo;

import android.content.Context;
import android.graphics.Bitmap;

import com.mirivan.android.common.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TickerData {

	private TickerBar mTickerBar;
	private String mLeftButtonLink;
	private String mLeftButtonImageUrl;
	private Bitmap mLeftButton;
	private String mRightButtonLink;
	private String mRightButtonImageUrl;
	private Bitmap mRightButton;
	private List<TickerEntity> mListTicker;

	private String mAbsolutePath;
	/**
	 * Records that the list has been sorted, so the sort runs only once.
	 */
	private boolean mSortTicker = false;

	public TickerBar getTickerBar() {
		return mTickerBar;
	}

	public void setTickerBar(TickerBar tickerBar) {
		this.mTickerBar = tickerBar;
	}

	public String getLeftButtonLink() {
		return mLeftButtonLink;
	}

	public void setLeftButtonLink(String leftButtonLink) {
		this.mLeftButtonLink = leftButtonLink;
	}

	public String getLeftButtonImageUrl() {
		return mLeftButtonImageUrl;
	}

	public void setLeftButtonImageUrl(String leftButtonImageUrl) {
		this.mLeftButtonImageUrl = leftButtonImageUrl;
	}

	public String getRightButtonLink() {
		return mRightButtonLink;
	}

	public void setRightButtonLink(String rightButtonLink) {
		this.mRightButtonLink = rightButtonLink;
	}

	public String getRightButtonImageUrl() {
		return mRightButtonImageUrl;
	}

	public void setRightButtonImageUrl(String rightButtonImageUrl) {
		this.mRightButtonImageUrl = rightButtonImageUrl;
	}

	public List<TickerEntity> getListTicker() {
		// Sorts in place, ascending by order. Collections.sort is stable, so entries with equal
		// order keep the order in which they were added; for example, orders 3, 1, 2 come back as
		// 1, 2, 3.
		if (! mSortTicker) {
			if (mListTicker != null) {
				Collections.sort(mListTicker, new TickerComparator());
				mSortTicker = true;
			}
		}
		return mListTicker;
	}

	public void setListTicker(List<TickerEntity> listTicker) {
		this.mListTicker = listTicker;
	}

	public void addTickerText(TickerEntity ticker) {
		// Creates the list on the first add, so entries can be added without calling setListTicker
		// first.
		if (mListTicker == null) {
			mListTicker = new ArrayList<TickerEntity>();
		}
		mListTicker.add(ticker);
	}

	public String getAbsolutePath() {
		return mAbsolutePath;
	}

	/**
	 * Passes the path to the bar only if a bar is already set, so setTickerBar must be called
	 * before this method for the bar to load from the cache directory.
	 */
	public void setAbsolutePath(String pAbsolutePath) {
		this.mAbsolutePath = pAbsolutePath;
		if (mTickerBar != null) {
			mTickerBar.setAbsolutePath(mAbsolutePath);
		}
	}

	public Bitmap getRightButton(Context context) {
		// Caches only a non-null bitmap; a failed load is retried on the next call. The left
		// button works the same way.
		if (mRightButton == null) {
			if (mAbsolutePath != null) {
				mRightButton = ImageLoader.getInstance().loadFromFile(
						mAbsolutePath + "/"	+ ImageLoader.getImageNameFromUrl(mRightButtonImageUrl));
			} else {
				mRightButton = ImageLoader.getInstance().loadFromResources(context, mRightButtonImageUrl);
			}
		}
		return mRightButton;
	}

	public Bitmap getLeftButton(Context context) {
		if (mLeftButton == null) {
			if (mAbsolutePath != null) {
				mLeftButton = ImageLoader.getInstance().loadFromFile(
						mAbsolutePath + "/"	+ ImageLoader.getImageNameFromUrl(mLeftButtonImageUrl));
			} else {
				mLeftButton = ImageLoader.getInstance().loadFromResources(context, mLeftButtonImageUrl);
			}
		}
		return mLeftButton;
	}
	
	private class TickerComparator implements Comparator<TickerEntity> {

		@Override
		public int compare(TickerEntity object1, TickerEntity object2) {
			// Compares by unboxing the Integer orders, returning 1, -1 or 0; an entry whose order
			// was set to null makes the sort throw.
			return object1.getOrder() > object2.getOrder() ? 1 : (object1.getOrder() < object2.getOrder() ? -1 : 0);
		}
		
	}
}
