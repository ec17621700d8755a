package com.mirivan.android.thedailyshow;

import com.localytics.android.LocalyticsSession;
import com.mirivan.android.thedailyshow.content.ContentProvider;

/**
 * The app's application: it creates the one ContentProvider with the feed URLs and serves it as
 * the system service ContentProvider.CONTENT_PROVIDER, and keeps the state the screens share.
 */
public class CoreApplication extends com.mirivan.android.common.CoreApplication {

	private ContentProvider mContentProvider;

	private LocalyticsSession mLocalyticsSession;

	/**
	 * The page, position and flag below live only in memory; they start at 0 and false and are
	 * lost when the process ends.
	 */
	private int mCurrentPage;

	private int mCurrentVideoPosition;

	private boolean mFromBackground;

	@Override
	public void onCreate() {
		super.onCreate();
		// Built in onCreate, before any screen can ask for the provider. Every feed URL is set
		// from resources here.
		mContentProvider = new ContentProvider();
		mContentProvider.setMostRecentFeed(getString(R.string.feed_most_recent));
		mContentProvider.setMostPopularFeed(getString(R.string.feed_most_popular));
		mContentProvider.setRandomQuoteFeed(getString(R.string.feed_random_qoute));
		mContentProvider.setScheduleFeed(getString(R.string.feed_schedule));
		mContentProvider.setGuestFeed(getString(R.string.feed_guest));
		mContentProvider.setExtraFeed(getString(R.string.feed_extra));
		mContentProvider.setDynamicFeed(getString(R.string.feed_dynamic));
		mContentProvider.setCstFeed(getString(R.string.feed_cst));
		mContentProvider.setSearchFeed(getString(R.string.feed_search));
		mContentProvider.setSearchSuggestionsFeed(getString(R.string.feed_search_suggestions));
		mContentProvider.setSettingsFeed(getString(R.string.feed_settings));
		// A single Localytics session is kept for the whole app; the screens open it, tag it and
		// upload it.
		mLocalyticsSession = new LocalyticsSession(this);
	}

	@Override
	public Object getSystemService(String name) {
		// Only this exact name returns the provider; every other name goes to the framework.
		if (ContentProvider.CONTENT_PROVIDER.equals(name)) {
			return mContentProvider;
		}
		return super.getSystemService(name);
	}

	public LocalyticsSession getLocalyticsSession() {
		return mLocalyticsSession;
	}

	/**
	 * The page of the home pager that shows.
	 */
	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.mCurrentPage = currentPage;
	}

	public int getCurrentVideoPosition() {
		return mCurrentVideoPosition;
	}

	public void setCurrentVideoPosition(int currentVideoPosition) {
		this.mCurrentVideoPosition = currentVideoPosition;
	}

	/**
	 * True while the tabs are alive, so that the splash screen is skipped when the app comes back
	 * from the background.
	 */
	public boolean isFromBackground() {
		return mFromBackground;
	}

	public void setFromBackground(boolean fromBackground) {
		this.mFromBackground = fromBackground;
	}
}
