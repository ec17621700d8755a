/*
 * Shows the extras video list for one section. The feed URL, section title and optional header
 * image URL arrive as intent extras, and the first page is fetched in onCreate with this activity
 * as the callback. Each success call installs a fresh VideosAdapter whose item clicks open the
 * video player and record an analytics event. Per-item share buttons shorten the video link off
 * the UI thread before opening the share dialog, and the options menu shares the link from the
 * market_url string. The page field is the counter that ExtrasVideoPaginator reads and advances.
 */
package com.mirivan.android.thedailyshow;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.imageloader.ImageLoader;
import com.mirivan.android.common.adapter.XmlPaginator;
import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.common.util.MTVNImages;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.social.ShareUtils;
import com.mirivan.android.social.bitly.BitlyV3Shortener;
import com.mirivan.android.social.common.ShareMessage;
import com.mirivan.android.thedailyshow.adapter.VideosAdapter;
import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;
import com.mirivan.android.thedailyshow.util.ShareMessageBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListViewActivity extends XFragmentActivity implements ISuccess<List<Item>> {

	/**
	 * Intent extra keys that callers use to pass the feed URL, the section title and the header
	 * image URL.
	 */
	public static final String EXTRA_URL = "URL";

	public static final String EXTRA_TEXT = "TEXT";

	public static final String EXTRA_HEADER_IMAGE = "HEADER_IMAGE";

	private static final String ERROR_MESSAGE = "URL is not valid";

	/**
	 * Starts at 1 for the first fetch in onCreate; ExtrasVideoPaginator.nextPage increments it and
	 * its load reads it.
	 */
	int page = 1;

	private XmlPaginator paginator;
	private ListView mListView;
	
	String EVENT_EXTRA_VIDEO_PLAYED = "Extras Video Played";
	

	
	@Override

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		((CoreApplication)getApplication()).getLocalyticsSession().open();
		((CoreApplication)getApplication()).getLocalyticsSession().tagScreen("Video List View");
		((CoreApplication)getApplication()).getLocalyticsSession().upload();
		setContentView(R.layout.extras_video_listview);
		mListView = (ListView) findViewById(R.id.listView);

		String headerImageUrl = getIntent().getStringExtra(EXTRA_HEADER_IMAGE);

		// Without a header image URL, the header view keeps the visibility set in the layout.
		if (!StringUtil.isEmpty(headerImageUrl)) {
			Display display = getWindowManager().getDefaultDisplay();

			// The URL is rewritten to ask for an image sized to the display width.
			headerImageUrl = MTVNImages.convertComedyCentralImage(headerImageUrl, display.getWidth());

			ImageLoader.BindResult bindResult = ImageLoader.get(this).bind((ImageView) findViewById(R.id.dynamicImage), headerImageUrl, new ImageLoader.Callback() {

				@Override
				public void onImageLoaded(ImageView imageView, String url) {
					findViewById(R.id.dynamicImage).setVisibility(View.VISIBLE);
				}

				@Override
				public void onImageError(ImageView imageView, String url, Throwable error) {

				}
			});

			// The callback only covers an image that arrives later; when bind already reports OK,
			// the view is shown here. A failed load leaves the view as it was.
			if (bindResult == ImageLoader.BindResult.OK) {
				findViewById(R.id.dynamicImage).setVisibility(View.VISIBLE);
			}
		}

		ContentProvider.get(this).getExtrasVideoFeed(getIntent().getStringExtra(EXTRA_URL), page, findViewById(R.id.loading), this, this);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sectionName", getIntent().getStringExtra(EXTRA_TEXT));
		// Timed Events - Start
		FlurryAgent.logEvent("TimedExtrasSectionNamed", map, true); // Coordinate
																	// with
																	// stop
	
	}

	@Override
	protected void onStop() {
		FlurryAgent.endTimedEvent("TimedExtrasSectionNamed"); // Coordinate with
																// start event
		super.onStop();
	}
	
	
	/**
	 * The position argument is not recorded, and the page value comes from the application, so
	 * page 3 is stored as "n - 3".
	 */
	public void tagVideoExtrasPlayEvent(String title, String itemTitle, int position){
		((CoreApplication)getApplication()).getLocalyticsSession().open();
		Map<String, String> values = new HashMap<String, String>();
		values.put("VIDEO QUOTE TITLE", title);
		values.put("EXTRAS TITLE", itemTitle);
		int currentPage = ((CoreApplication)getApplication()).getCurrentPage();
		values.put("N PAGE", "n - "+String.valueOf(currentPage));
		((CoreApplication)getApplication()).getLocalyticsSession().tagEvent(EVENT_EXTRA_VIDEO_PLAYED, values);
		
	}
	
	public void success(final List<Item> list) {
		// Each call builds a new adapter over the given list, which replaces what the list view
		// showed rather than appending to it.
		VideosAdapter videosAdapter =new VideosAdapter(this, list, false);
		mListView.setAdapter(videosAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click handler keeps this call's list, so position indexes the same list the
				// adapter shows.
				VideoPlayerActivity.startVideoPlayer(VideoListViewActivity.this, position, list,"The_Daily_Show_Headlines_App_Android_Extra_Clips_Mobile_App");
				tagVideoExtrasPlayEvent(list.get(position).getTitle(),getIntent().getStringExtra(EXTRA_TEXT),position);
			}
		});
	}

	public void onSearchClick(View view) {

		onSearchRequested();

	}

	public void onShareClick(View view) {

		// The share button's tag must hold the Item it belongs to.
		final Item item = (Item) view.getTag();

		// Shortening goes over the network, so it and the message are made off the UI thread; the
		// share dialog opens back on it.
		new AsyncTask<Object, Object, ShareMessage>() {

			// Starts as the full link, so any failure below still shares a working link.
			private String shortenedLink = item.getLink();

			@Override
			protected ShareMessage doInBackground(Object... unused) {
				BitlyV3Shortener shortener = null;

				try {
					shortener = new BitlyV3Shortener(VideoListViewActivity.this);
				} catch (Exception e) {
					Log.d(VideoPlayerActivity.class.getSimpleName(), "Error during initialization of shortener", e);
				}

				if (shortener != null) {
					try {
						String newLink = shortener.shorten(item.getLink());

						// A null or blank result keeps the full link; for example, if the
						// shortener returns "  ", the original stays.
						if (newLink != null && newLink.trim().length() > 0) {
							shortenedLink = newLink;
						}
					} catch (Exception e) {
						Log.d(VideoPlayerActivity.class.getSimpleName(), "Error during shortening", e);
					}

				}

				return ShareMessageBuilder.createVideoShareMessage(VideoListViewActivity.this, item.getTitle(),
						shortenedLink, item.getDescription(), item.getMediaGroup().getThumbnail());
			}

			@Override
			protected void onPostExecute(ShareMessage shareMessage) {
				// appArea is static, so it is set just before sharing to label this share as
				// coming from extras videos.
				ShareMessageBuilder.appArea = "ExtrasVideos"; // localytics app section

				// Captures the link that was actually shared, so the success event records the
				// same link as the message.
				final String send = shortenedLink;
				ShareUtils.share(VideoListViewActivity.this, shareMessage, R.string.share_title, new ShareUtils.OnShareSuccess() {
					public String SHORTENED_LINK_SHARE_EVENT = "Extras: Video Link Share Event";

					public void bitlyShareEvent(String title,String link){
						((CoreApplication)getApplication()).getLocalyticsSession().open();
						Map<String, String> values = new HashMap<String, String>();
						values.put("VIDEO TITLE", title);
						values.put("SHORTENED_LINK", link);
						((CoreApplication)getApplication()).getLocalyticsSession().tagEvent(SHORTENED_LINK_SHARE_EVENT, values);
						Toast.makeText(VideoListViewActivity.this, "SHARE SUCCESSFULL", Toast.LENGTH_LONG).show();
					}
					@Override
					public void onShareSuccess(String message) {
						bitlyShareEvent(item.getTitle(), send);
					}
				});
			}
		}.execute();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.menu, menu);

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The shared menu resource includes a quote share entry, which this screen hides.
		MenuItem item = menu.findItem(R.id.shareQuote);

		item.setVisible(false);

		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		// The share item sends the market_url link; any other item goes to the parent's handling.
		if (item.getItemId() == R.id.share) {

			String link = getString(R.string.market_url);

			ShareMessage shareMessage = ShareMessageBuilder.createAppShareMessage(this, link);
			ShareMessageBuilder.appArea = "ExtrasVideos";
			ShareUtils.share(this, shareMessage, R.string.share_title, ShareMessageBuilder.ON_SHARE_SUCCESS);

			handled = true;

		} else {

			handled = super.onOptionsItemSelected(item);

		}

		return handled;

	}

}
