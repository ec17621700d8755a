/*
 * Acts as an app-wide, in-memory cache and loader for the show's XML feeds, reached through
 * Context.getSystemService under CONTENT_PROVIDER. The setters supply feed URLs, and each must be
 * set before its matching getter runs. Each getter either hands a cached result straight to its
 * ISuccess callback or starts an XmlHttpAsynkTask, whose parsed result is stored in a field and
 * then delivered. A loading view is shown while a request runs and hidden on success, on parse
 * failure or on a lost connection; several getters report parse failures to ErrorDialogController
 * by tab name. Cached data lives until clearData, which requestToClear triggers once ten minutes
 * have passed since creation or the last clear. The guest and schedule loads are chained, and the
 * schedule window uses mStartupTarget, filled by getSettingFeed, when it is present.
 */
package com.mirivan.android.thedailyshow.content;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.imageloader.ImageLoader;
import com.mirivan.android.common.adapter.XmlPaginator;
import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.common.http.exception.ParseContentException;
import com.mirivan.android.common.http.task.XmlHttpAsynkTask;
import com.mirivan.android.common.ui.DialogBuilder;
import com.mirivan.android.common.util.MTVNImages;
import com.mirivan.android.cst.base.bo.Application;
import com.mirivan.android.cst.base.bo.Feed;
import com.mirivan.android.thedailyshow.R;
import com.mirivan.android.thedailyshow.content.cst.CstHandler;
import com.mirivan.android.thedailyshow.content.dynamic.DynamicXmlHandler;
import com.mirivan.android.thedailyshow.content.dynamic.bo.DynamicContent;
import com.mirivan.android.thedailyshow.content.extras.ExtrasXmlHandler;
import com.mirivan.android.thedailyshow.content.extras.bo.Extra;
import com.mirivan.android.thedailyshow.content.guest.GuestXmlHandler;
import com.mirivan.android.thedailyshow.content.guest.bo.GuestItem;
import com.mirivan.android.thedailyshow.content.mostvideos.MostXmlHandler;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Channel;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.GroupByDate;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;
import com.mirivan.android.thedailyshow.content.quote.QuoteXmlHandler;
import com.mirivan.android.thedailyshow.content.quote.bo.Quote;
import com.mirivan.android.thedailyshow.content.schedule.ShowScheduleXmlHandler;
import com.mirivan.android.thedailyshow.content.schedule.bo.ScheduleItem;
import com.mirivan.android.thedailyshow.content.search.SearchRequestXmlHandler;
import com.mirivan.android.thedailyshow.content.settings.SettingsXmlHandler;
import com.mirivan.android.thedailyshow.content.settings.bo.StartupTarget;
import com.mirivan.android.thedailyshow.util.ErrorDialogController;
import com.mirivan.android.thedailyshow.util.PreferenceUtils;
import com.mirivan.android.thedailyshow.util.TimeZoneUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ContentProvider {

	/** system service name */
	public static final String CONTENT_PROVIDER = "the_daily_show_content_provider";

	public static final String VIDEO_FEED_TYPE_MOST_POPULAR = "most_popular";
	/**
	 * Month, day and four-digit year with no separators; used for both ends of the schedule
	 * window.
	 */
	private static final String DATE_FORMAT = "MMddyyyy";
	private static final String GUEST_DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * Ten minutes in milliseconds (10 × 60 × 1000 = 600000), the age after which requestToClear
	 * drops the caches.
	 */
	private static final long EXPIRATION_TIME = 10 * 60 * 1000;
	/**
	 * Shared year-month-day format; used here to put today's date into the guest feed URL.
	 */
	public static final SimpleDateFormat guestDateFormat = new SimpleDateFormat(GUEST_DATE_FORMAT, Locale.US);

	/**
	 * Parsed feed results; each doubles as a cache flag, where null means fetch again, and
	 * clearData resets them all except playlistData and suggestions.
	 */
	private List<Item> mMostRecentData;
	private List<Item> mMostPopularData;
	/**
	 * Filled only from outside through setPlaylist and read back through getPlaylist; nothing here
	 * fetches it.
	 */
	private List<Item> playlistData;
	private List<String> suggestions;
	private List<GuestItem> mListGuestItems;
	/**
	 * Once a guest load fails, getGuestList stops fetching and skips its success callback until
	 * clearData resets this.
	 */
	private boolean isGuestError = false;
	/**
	 * Most recent items grouped by air day in ascending order; this, not mMostRecentData, is the
	 * cache getMostRecentFeed checks.
	 */
	private List<GroupByDate> mMostRecentGroupData;
	/**
	 * Extras video lists keyed by the feed URL they were loaded from.
	 */
	private HashMap<String, List<Item>> mExtraStorage;
	private List<Extra> mListExtra;
	/**
	 * Queue of quotes still to show; getRandomQuoteFeed and preloadQuotesImages remove from its
	 * head as quotes are handed out.
	 */
	private List<Quote> mListQuote;
	private DynamicContent mDynamicContent;
	private List<Application> mCstList;
	/**
	 * Result of the last schedule load, keyed as ShowScheduleXmlHandler produces it.
	 */
	private HashMap<Long, List<ScheduleItem>> mSchedulesData;
	/**
	 * Settings result; updateLastGuestDate and ShowScheduleXmlHandler also read it, so the
	 * schedule window depends on whether getSettingFeed has already run.
	 */
	private StartupTarget mStartupTarget;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);

	/**
	 * Several of these are String.format templates: mSearchFeed takes the page position and the
	 * query, mScheduleFeed a start and an end date, and mGuestFeed one date.
	 */
	private String mMostPopularFeed;
	private String mRandomQuoteFeed;
	private String mExtraFeed;
	private String mGuestFeed;
	private String mMostRecentFeed;
	private String mScheduleFeed;
	private String mDynamicFeed;
	private String mCstFeed;
	private String mSearchFeed;
	private String mSearchSuggestionsFeed;
	private String mSettingsFeed;

	/**
	 * Start of the current ten-minute cache period; set at construction and again by clearData.
	 */
	private long createTime = 0;

	public ContentProvider() {
		createTime = System.currentTimeMillis();
	}

	/**
	 * Clears only when at least EXPIRATION_TIME has passed, and returns whether it cleared;
	 * because clearData restarts the clock, calls within the next 600000 ms return false.
	 */
	public boolean requestToClear() {
		if (System.currentTimeMillis() - createTime >= EXPIRATION_TIME) {
			clearData();
			return true;
		}
		return false;
	}

	/**
	 * Feed URLs, suggestions and playlistData survive this. Resetting isGuestError lets the next
	 * getGuestList call fetch again.
	 */
	public void clearData() {
		Log.d("loader", "clear");
		mMostRecentData = null;
		mMostPopularData = null;
		mListQuote = null;
		mListExtra = null;
		mDynamicContent = null;
		mListGuestItems = null;
		mMostRecentGroupData = null;
		mExtraStorage = null;
		mCstList = null;
		mSchedulesData = null;
		mStartupTarget = null;
		createTime = System.currentTimeMillis();
		isGuestError = false;
	}

	/**
	 * Tries the given context first, then its application context. It throws IllegalStateException
	 * when neither returns an instance.
	 */
	public static ContentProvider get(Context context) {
		ContentProvider content = (ContentProvider) context.getSystemService(CONTENT_PROVIDER);
		if (content == null) {
			content = (ContentProvider) context.getApplicationContext().getSystemService(CONTENT_PROVIDER);
		}

		if (content == null) {
			throw new IllegalStateException("ContentProvider not available");
		}
		return content;
	}

	/**
	 * Serves from mMostRecentGroupData when it is set; otherwise it downloads mMostRecentFeed. On
	 * success it also keeps the flat, sorted item list in mMostRecentData.
	 */
	public void getMostRecentFeed(final View loadingProgress, final Activity context,
			final ISuccess<List<GroupByDate>> success) {

		if (mMostRecentGroupData != null) {
			loadingProgress.setVisibility(View.GONE);
			success.success(mMostRecentGroupData);
		}
		else {
			loadingProgress.setVisibility(View.VISIBLE);
			new XmlHttpAsynkTask<Channel>(mMostRecentFeed, false, true, context, new MostXmlHandler(
					MostXmlHandler.MOST_RECENT_TAG_MEDIA_ORIGINAL_AIR_DATE)) {

				@Override
				public void success(Channel result) {

					loadingProgress.setVisibility(View.GONE);

					if (result != null && result.getListItem() != null) {
						List<Item> items = result.getListItem();
						// Sorting ascending by original air date puts items of the same day next
						// to each other, which the single pass below relies on to build one group
						// per day, oldest first.
						Collections.sort(items, new Comparator<Item>() {

							@Override
							public int compare(Item object1, Item object2) {
								return object1.getMediaGroup().getOriginalAirDate()
										.compareTo(object2.getMediaGroup().getOriginalAirDate());
							}
						});
						GroupByDate data = null;
						Date prevDate = null;
						for (Item item : items) {
							Date nextDate = item.getMediaGroup().getOriginalAirDate();
							if (prevDate == null) {
								prevDate = nextDate;
								data = new GroupByDate();
								data.setDate(prevDate);
								data.addItem(item);
								// The result list is created only when the first item arrives, so
								// an empty item list passes null to the callback.
								mMostRecentGroupData = new ArrayList<GroupByDate>();
								mMostRecentGroupData.add(data);
							}
							else {
								// An item joins the current group when its day of month, month and
								// year match the group's first item; otherwise it starts a new
								// group. E.g. Mon 10:00, Mon 23:00, Tue 09:00 give groups of two
								// and one.
								if (prevDate.getDate() == nextDate.getDate()
										&& prevDate.getMonth() == nextDate.getMonth()
										&& prevDate.getYear() == nextDate.getYear()) {
									data.addItem(item);
								}
								else {
									prevDate = nextDate;
									data = new GroupByDate();
									data.setDate(prevDate);
									data.addItem(item);
									mMostRecentGroupData.add(data);
								}
							}
						}
						mMostRecentData = items;
						success.success(mMostRecentGroupData);
					}
					else {
						// A missing channel or item list is handled like a parse failure, which
						// reports an error for the home tab.
						onParseContentException(null);
					}
				}

				@Override
				public void afterClickOkIfNoConnection() {
					// When the user confirms the lost-connection message, the calling activity is
					// closed.
					context.finish();
					loadingProgress.setVisibility(View.GONE);
				}

				@Override
				public void onParseContentException(ParseContentException exception) {
					ErrorDialogController.getInstance().putError("tab_home");
					loadingProgress.setVisibility(View.GONE);
				}
			}.startLoad();
		}

	}

	/**
	 * Caches and delivers at most the first ten items; subList keeps a view of the parsed list
	 * rather than a copy.
	 */
	public void getMostPopularFeed(final View loadingProgress, final Activity context,
			final ISuccess<List<Item>> success) {
		if (mMostPopularData != null) {
			loadingProgress.setVisibility(View.GONE);
			success.success(mMostPopularData);
		}
		else {
			loadingProgress.setVisibility(View.VISIBLE);
			new XmlHttpAsynkTask<Channel>(mMostPopularFeed, false, true, context, new MostXmlHandler(
					MostXmlHandler.POPULAR_EXTRAS_TAG_MEDIA_ORIGINAL_AIR_DATE)) {
				@Override
				public void success(Channel result) {
					loadingProgress.setVisibility(View.GONE);
					if (result != null && result.getListItem() != null) {
						List<Item> popular = result.getListItem();
						if (popular.size() > 10) {
							popular = popular.subList(0, 10);
						}
						mMostPopularData = popular;
						success.success(mMostPopularData);
					}
					else {
						onParseContentException(null);
					}
				}

				@Override
				public void afterClickOkIfNoConnection() {
					loadingProgress.setVisibility(View.GONE);
					context.finish();
				}

				@Override
				public void onParseContentException(ParseContentException exception) {
					loadingProgress.setVisibility(View.GONE);
					ErrorDialogController.getInstance().putError("tab_home");
				}
			}.startLoad();
		}
	}

	/**
	 * Caches each extras list under its own url through saveExtraVideos. loadingProgress may be
	 * null, and the cache-hit path does not touch it.
	 */
	public void getExtrasVideoFeed(final String url, final int position, final View loadingProgress,
			final Activity context, final ISuccess<List<Item>> success) {
		if (mExtraStorage != null && mExtraStorage.get(url) != null) {
			success.success(mExtraStorage.get(url));
		}
		else {
			if (loadingProgress != null)
				loadingProgress.setVisibility(View.VISIBLE);
			new XmlHttpAsynkTask<Channel>(url, false, true, context, new MostXmlHandler(MostXmlHandler.POPULAR_EXTRAS_TAG_MEDIA_ORIGINAL_AIR_DATE)) {
				@Override
				public void success(Channel result) {
					if (loadingProgress != null)
						loadingProgress.setVisibility(View.GONE);
					if (result != null && result.getListItem() != null) {
						List<Item> videos = result.getListItem();
						saveExtraVideos(url, videos);
						success.success(videos);
					}
					else {
						onParseContentException(null);
					}
				}

				@Override
				public void afterClickOkIfNoConnection() {
					if (loadingProgress != null)
						loadingProgress.setVisibility(View.GONE);
					context.finish();
				}

				@Override
				public void onParseContentException(ParseContentException exception) {
					if (loadingProgress != null)
						loadingProgress.setVisibility(View.GONE);
					ErrorDialogController.getInstance().putError("tab_extras");
				}
			}.startLoad();
		}
	}

	/**
	 * Loads one page of search results; nothing is cached, so each call issues a new request.
	 */
	public void getSearchFeed(final View loadingView, final int position, String query, final Activity context,
			final ISuccess<List<Item>> finish, final XmlPaginator<List<Item>, Item> paginator) {
		// The query is trimmed and encoded twice, with + turned into %20 in between, so a space
		// ends up as %2520: "a b" → "a+b" → "a%20b" → "a%2520b". An encoding exception is ignored
		// and the query keeps the value it had reached.
		try {
			query = URLEncoder.encode(query.trim(), "utf-8");
			query = query.replace("+", "%20");
			query = URLEncoder.encode(query, "utf-8");
		}
		catch (UnsupportedEncodingException ex) {
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		// mSearchFeed receives the page position first and the encoded query second.
		String link = String.format(mSearchFeed, position, query);
		Log.d("search_feed", link);
		new XmlHttpAsynkTask<Channel>(link, false, true, context, new MostXmlHandler(
				MostXmlHandler.SEARCH_TAG_MEDIA_ORIGINAL_AIR_DATE)) {

			@Override
			public void success(Channel result) {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				if (result != null && result.getListItem() != null) {
					List<Item> items = result.getListItem();
					if (finish != null) {
						finish.success(items);
					}
				}
				else {
					// A null result on page 1 means no results and shows a toast. On later pages
					// it marks the end, through finish.success(null) or, when there is no finish
					// callback, paginator.setFinishLoading(true).
					if (position != 1) {
						if (finish != null)
							finish.success(null);
						else if (paginator != null)
							paginator.setFinishLoading(true);
					}
					else {
						Toast.makeText(context, R.string.no_results, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void afterClickOkIfNoConnection() {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				context.finish();
			}

			@Override
			public void onParseContentException(ParseContentException exception) {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				// A parse failure here shows a simple dismissible dialog instead of going through
				// ErrorDialogController.
				DialogBuilder.simple(context, context.getString(R.string.error_parse_content),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			}
		}.startLoad();

	}

	/**
	 * Hands out one quote per call. With quotes queued, it removes and delivers the head at once,
	 * then preloads images for the next ones. Otherwise it downloads the list and leaves delivery
	 * of the first quote to preloadQuotesImages.
	 */
	public void getRandomQuoteFeed(final View loadingView, final Context context, final ISuccess<Quote> success) {
		if (mListQuote != null && !mListQuote.isEmpty()) {
			loadingView.setVisibility(View.GONE);
			success.success(mListQuote.remove(0));
			preloadQuotesImages(false, null, context, null);
		}
		else {
			loadingView.setVisibility(View.VISIBLE);

			new XmlHttpAsynkTask<List<Quote>>(mRandomQuoteFeed, false, true, context, new QuoteXmlHandler()) {
				@Override
				public void success(List<Quote> result) {
					if (result != null) {
						mListQuote = result;
						// Delivery waits for preloadQuotesImages, so the first quote reaches the
						// caller once its thumbnail is loaded or from the image callback.
						preloadQuotesImages(true, loadingView, context, success);
					}
					else {
						loadingView.setVisibility(View.GONE);
						onParseContentException(null);
					}
				}

				@Override
				public void afterClickOkIfNoConnection() {
					// context must be an Activity for the cast that follows.
					loadingView.setVisibility(View.GONE);
					((Activity) context).finish();
				}

				@Override
				public void onParseContentException(ParseContentException exception) {
					loadingView.setVisibility(View.GONE);
					ErrorDialogController.getInstance().putError("tab_quote");
				}
			}.startLoad();
		}
	}

	/**
	 * Preloads thumbnails for up to the first three queued quotes. With isSimpleLoaded true, the
	 * first quote is delivered either at once, when its image is already available
	 * (BindResult.OK), or from the image callback. The cached path passes false with null
	 * callbacks, so it only warms images. mListQuote must be non-null and context must be an
	 * Activity.
	 */
	public void preloadQuotesImages(boolean isSimpleLoaded, final View loadingView, final Context context,
			final ISuccess<Quote> success) {
		// Queue size at preload time. The callback delivers only while the size is unchanged,
		// meaning no quote has been removed yet, so later image arrivals or an earlier immediate
		// delivery prevent a second delivery.
		final int size = mListQuote.size();

		ImageLoader.ImageCallback cb = null;
		if (isSimpleLoaded) {
			cb = new ImageLoader.ImageCallback() {

				@Override
				public void send(String url, Bitmap bm, ImageLoader.ImageError error) {
					if (mListQuote != null) {
						synchronized (mListQuote) {
							if (mListQuote != null && size == mListQuote.size()) {
								if (loadingView != null)
									loadingView.setVisibility(View.GONE);
								if (success != null)
									success.success(mListQuote.get(0));
								mListQuote.remove(0);
							}
						}
					}
				}

				@Override
				public boolean unwanted() {
					return false;
				}
			};
		}

		boolean isFirst = true;
		Quote quote = null;
		ImageLoader.BindResult result = null;
		String url = null;
		Iterator<Quote> iter = mListQuote.iterator();
		int count = 0;
		// preload at most the first three quote thumbnails
		while (iter.hasNext() && count != 3) {
			quote = iter.next();
			int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
			// Non-HD thumbnails request width/16*9*4/3 pixels, computed left to right in integers:
			// for a 480-pixel display, 480/16 = 30, ×9 = 270, ×4 = 1080, /3 = 360.
			int thumbnailWidth = quote.getVideo().isHdThumbnail() ? width : (width / 16 * 9 * 4 / 3);
			url = MTVNImages.convertComedyCentralImage(quote.getVideo().getThumbnail(), thumbnailWidth);
			result = ImageLoader.get(context).preload(url, cb);
			// Only the first quote can be delivered synchronously. In the first-load case
			// iter.remove takes it off the queue, and the size check in the callback then stops a
			// second delivery.
			if (isFirst && result == ImageLoader.BindResult.OK) {
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
				if (success != null)
					success.success(mListQuote.get(0));
				if (isSimpleLoaded)
					iter.remove();
			}
			count++;
			isFirst = false;
		}

	}

	/**
	 * Refetches when the cache is null or empty, so an empty parsed list is fetched again on the
	 * next call.
	 */
	public void getExtrasFeed(final View loadingView, final Context context, final ISuccess<List<Extra>> success) {

		if (mListExtra != null && !mListExtra.isEmpty()) {
			if (loadingView != null)
				loadingView.setVisibility(View.GONE);
			success.success(mListExtra);
		}
		else {
			if (loadingView != null)
				loadingView.setVisibility(View.VISIBLE);

			new XmlHttpAsynkTask<List<Extra>>(mExtraFeed, false, true, context, new ExtrasXmlHandler()) {
				@Override
				public void success(List<Extra> result) {
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
					if (result != null) {
						mListExtra = result;
						success.success(mListExtra);
					}
					else {
						onParseContentException(null);
					}
				}

				@Override
				public void afterClickOkIfNoConnection() {
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
					((Activity) context).finish();
				}

				@Override
				public void onParseContentException(ParseContentException exception) {
					if (loadingView != null)
						loadingView.setVisibility(View.GONE);
					ErrorDialogController.getInstance().putError("tab_extras");
				}
			}.startLoad();
		}
	}

	/**
	 * Always downloads, with no cache check; a null result or a parse failure leaves the callback
	 * uncalled.
	 */
	public void getDynamicFeed(final Context context, final ISuccess<DynamicContent> success) {
		new XmlHttpAsynkTask<DynamicContent>(mDynamicFeed, false, true, context, new DynamicXmlHandler(context)) {
			@Override
			public void success(DynamicContent result) {
				if (result != null) {
					mDynamicContent = result;
					success.success(mDynamicContent);
				}
			}

			@Override
			public void afterClickOkIfNoConnection() {
				((Activity) context).finish();
			}

			@Override
			public void onParseContentException(ParseContentException exception) {
			}
		}.startLoad();
	}

	/**
	 * Caches and delivers only when the parsed result is a Feed with a non-empty application list;
	 * any other outcome leaves the callback uncalled.
	 */
	public void getCstFeed(final Context context, final ISuccess<List<Application>> success) {
		if (mCstList != null) {
			success.success(mCstList);
		}
		else {
			new XmlHttpAsynkTask<Object>(mCstFeed, false, true, context, new CstHandler()) {
				@Override
				public void success(Object result) {
					if (result instanceof Feed) {
						Feed feed = (Feed) result;
						if (feed.getListApplication() != null && !feed.getListApplication().isEmpty()) {
							mCstList = feed.getListApplication();
							success.success(feed.getListApplication());
						}
					}
				}

				@Override
				public void afterClickOkIfNoConnection() {
					((Activity) context).finish();
				}

				@Override
				public void onParseContentException(ParseContentException exception) {

				}
			}.startLoad();
		}
	}

	/**
	 * Last list stored by getSearchSuggestionsFeed, or null before its first success; clearData
	 * does not reset it.
	 */
	public List<String> getSuggestions() {
		return suggestions;
	}

	/**
	 * Always fetches, and replaces the stored suggestions only on a non-null result.
	 */
	public void getSearchSuggestionsFeed(final Context context, final ISuccess<List<String>> success) {
		new XmlHttpAsynkTask<List<String>>(mSearchSuggestionsFeed, false, false, context,
				new SearchRequestXmlHandler()) {
			@Override
			public void success(List<String> result) {
				if (result != null) {
					suggestions = result;
					success.success(suggestions);
				}
			}

			@Override
			public void afterClickOkIfNoConnection() {
				((Activity) context).finish();
			}

			@Override
			public void onParseContentException(ParseContentException exception) {

			}
		}.startLoad();
	}

	/**
	 * Ensures the callback receives a StartupTarget: the parsed one, or one built from context
	 * when the result is null, parsing fails or there is no connection. That fallback is cached as
	 * well.
	 */
	public void getSettingFeed(final Context context, final ISuccess<StartupTarget> success) {
		if (mStartupTarget != null) {
			success.success(mStartupTarget);
		}
		else {
			new XmlHttpAsynkTask<StartupTarget>(mSettingsFeed, false, true, context, new SettingsXmlHandler(context)) {

				@Override
				public void success(StartupTarget result) {
					Log.d("loader", "load setting data" + result);
					if (result != null) {
						mStartupTarget = result;
						success.success(mStartupTarget);
					}
					else {
						mStartupTarget = new StartupTarget(context);
						success.success(mStartupTarget);
					}
				}

				@Override
				public void onNoConnection() {
					mStartupTarget = new StartupTarget(context);
					success.success(mStartupTarget);
				}

				@Override
				public void afterClickOkIfNoConnection() {
					((Activity) context).finish();
				}

				@Override
				public void onParseContentException(ParseContentException exception) {
					mStartupTarget = new StartupTarget(context);
					success.success(mStartupTarget);
				}
			}.startLoad();
		}
	}

	/**
	 * Downloads the schedule from the date updateLastGuestDate computes up to 21 days ahead,
	 * parsing it with the given guests and the settings target. Failures go to errorRunnable
	 * rather than ErrorDialogController.
	 */
	public void getScheduleList(final View loadingView, final Activity context, final List<GuestItem> guests,
			final ISuccess<HashMap<Long, List<ScheduleItem>>> successRunable, final Runnable errorRunnable) {
		// Start of the window; as a side effect, the call also saves this date to preferences.
		Calendar calendar = updateLastGuestDate(context);

		Date startDate = calendar.getTime();

		// End of the window: the current time with minutes, seconds and milliseconds cleared and
		// the HOUR field set to 0, then 21 days added.
		calendar = TimeZoneUtils.getCalendarNow();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.HOUR, 0);
		calendar.add(Calendar.DATE, 21);
		Date endDate = calendar.getTime();

		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}

		Log.d("loader", "load schedule feed " + String.format(mScheduleFeed,
				dateFormat.format(startDate), dateFormat.format(endDate)));

		// Both dates are formatted as MMddyyyy and placed into mScheduleFeed's two placeholders.
		new XmlHttpAsynkTask<HashMap<Long, List<ScheduleItem>>>(String.format(mScheduleFeed,
				dateFormat.format(startDate), dateFormat.format(endDate)), false, true, context,
				new ShowScheduleXmlHandler(context, guests, mStartupTarget)) {
			@Override
			public void success(HashMap<Long, List<ScheduleItem>> result) {
				// Stored and passed on without a null check.
				mSchedulesData = result;
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				Log.d("loader", "apply schedule data");
				successRunable.success(result);
			}

			@Override
			public void afterClickOkIfNoConnection() {
				// The activity is finished before errorRunnable runs.
				context.finish();
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				if (errorRunnable != null) {
					errorRunnable.run();
				}
			}

			@Override
			public void onParseContentException(ParseContentException exception) {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				if (errorRunnable != null) {
					errorRunnable.run();
				}
			}
		}.startLoad();
	}

	/**
	 * Returns midnight of a past day derived from the settings' premiere drought and saves it
	 * through PreferenceUtils.setLastGuestDate. Without a settings target or drought, the step
	 * back is one day.
	 */
	public Calendar updateLastGuestDate(final Activity context) {
		Calendar calendar = TimeZoneUtils.getCalendarNow();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);

		if (mStartupTarget != null) {
			if(mStartupTarget.getPremierDrought() != null) {
				// A negative length counts the same as a positive one. E.g. 36 hours: 36 % 24 =
				// 12, so the step is -(36/24) - 1 = -2 days; 48 hours gives exactly -2 days; 0
				// hours keeps today.
				int droughtLengthHours = mStartupTarget.getPremierDrought().getDroughtLengthHours();
				if (droughtLengthHours < 0) {
					droughtLengthHours = -droughtLengthHours;
				}
				// step back by the drought length in whole days, rounding up
				if (droughtLengthHours % 24 == 0) {
					calendar.add(Calendar.DATE, -droughtLengthHours / 24);
				}
				else {
					calendar.add(Calendar.DATE, -(droughtLengthHours / 24) - 1);
				}
			} else {
				calendar.add(Calendar.DATE, -1);
			}

		}
		else {
			calendar.add(Calendar.DATE, -1);
		}
		PreferenceUtils.setLastGuestDate(context, calendar.getTime());
		return calendar;
	}

	/**
	 * Loads guests, then chains a schedule load that uses them, and delivers the guest list only
	 * after the schedule succeeds. A cached list is returned directly. After a failure, nothing is
	 * fetched or delivered and only the loading view is hidden, until clearData runs.
	 */
	public void getGuestList(final View loadingView, final Activity context,
			final ISuccess<List<GuestItem>> successRunable, final Runnable errorRunnable) {
		if (mListGuestItems == null && !isGuestError) {
			if (loadingView != null) {
				loadingView.setVisibility(View.VISIBLE);
			}

			Log.d("loader", "load guest feed");

			// The guest feed URL takes today's date in yyyy-MM-dd.
			new XmlHttpAsynkTask<List<GuestItem>>(String.format(mGuestFeed, guestDateFormat.format(new Date())), false,
					true, context, new GuestXmlHandler()) {
				@Override
				public void success(List<GuestItem> result) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					// A null or empty result leaves the field unchanged, and the schedule still
					// loads with those guests.
					if (result != null && !result.isEmpty()) {
						mListGuestItems = result;
					}
					getScheduleList(loadingView, context, mListGuestItems,
							new ISuccess<HashMap<Long, List<ScheduleItem>>>() {

								@Override
								public void success(HashMap<Long, List<ScheduleItem>> result) {
									Log.d("loader", "apply guest data");
									if (loadingView != null) {
										loadingView.setVisibility(View.GONE);
									}
									// When there are no guests, the schedule success is turned
									// into a guest failure through the guest task's
									// onParseContentException, which sets isGuestError.
									if (mListGuestItems != null && !mListGuestItems.isEmpty()) {
										successRunable.success(mListGuestItems);
									}
									else {
										Log.d("loader", "guest data is null");
										onParseContentException(null);
									}
								}
							}, new Runnable() {

								@Override
								public void run() {
									if (loadingView != null) {
										loadingView.setVisibility(View.GONE);
									}
									// A schedule failure throws away the guest list and marks the
									// guest load as failed, which also runs errorRunnable. The
									// next call therefore does not retry.
									mListGuestItems = null;
									onParseContentException(null);
								}
							});
				}

				@Override
				public void afterClickOkIfNoConnection() {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					context.finish();
				}

				@Override
				public void onParseContentException(ParseContentException exception) {
					// Setting the flag first makes later calls skip fetching; the empty-guest and
					// schedule-failure paths also end here.
					isGuestError = true;
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					ErrorDialogController.getInstance().putError("tab_schedule");
					if (errorRunnable != null) {
						errorRunnable.run();
					}
				}
			}.startLoad();
		}
		else {
			if (!isGuestError) {
				if (successRunable != null)
					successRunable.success(mListGuestItems);
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
			else {
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns the items of the day group at position, where 0 is the oldest day in the feed; a
	 * position beyond the group count leaves the callback uncalled.
	 */
	public void getMostRecentVideos(View loadingView, Activity context, final int position,
			final ISuccess<List<Item>> success) {
		getMostRecentFeed(loadingView, context, new ISuccess<List<GroupByDate>>() {

			@Override
			public void success(List<GroupByDate> result) {
				if (result != null) {
					if (position < result.size()) {
						success.success(mMostRecentGroupData.get(position).getListItem());
					}
				}
			}

		});
	}

	public void setMostRecentFeed(String url) {
		mMostRecentFeed = url;
	}

	public void setMostPopularFeed(String url) {
		mMostPopularFeed = url;
	}

	public void setRandomQuoteFeed(String url) {
		mRandomQuoteFeed = url;
	}

	public void setScheduleFeed(String url) {
		mScheduleFeed = url;
	}

	public void setGuestFeed(String url) {
		mGuestFeed = url;
	}

	public void setExtraFeed(String url) {
		mExtraFeed = url;
	}

	public void getPlaylist(final ISuccess<List<Item>> success) {
		success.success(playlistData);
	}

	public void setPlaylist(List<Item> playlistData) {
		this.playlistData = playlistData;
	}

	public void setDynamicFeed(String dynamicFeed) {
		mDynamicFeed = dynamicFeed;
	}

	public void setCstFeed(String cstFeed) {
		mCstFeed = cstFeed;
	}

	public void setSearchFeed(String searchFeed) {
		mSearchFeed = searchFeed;
	}

	public void setSearchSuggestionsFeed(String searchSuggestionsFeed) {
		mSearchSuggestionsFeed = searchSuggestionsFeed;
	}

	public void setSettingsFeed(String settingsFeed) {
		mSettingsFeed = settingsFeed;
	}

	/**
	 * Creates the map on first use; saving the same url again replaces the earlier list.
	 */
	public void saveExtraVideos(String url, List<Item> items) {
		if (mExtraStorage == null) {
			mExtraStorage = new HashMap<String, List<Item>>();
		}
		mExtraStorage.put(url, items);
	}

	/**
	 * Linear search returning the first guest whose title text equals guestName, or null when no
	 * list is loaded or nothing matches; guestName must not be null.
	 */
	public GuestItem getGuestItemByTitle(String guestName) {
		if (mListGuestItems != null) {
			for (GuestItem item : mListGuestItems) {
				if (guestName.equals(item.getTitle().toString())) {
					return item;
				}
			}
			return null;
		}
		return null;
	}

}
