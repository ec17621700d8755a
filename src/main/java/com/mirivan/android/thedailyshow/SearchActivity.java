/*
 * Runs a video search from the search intent and shows paged results in a list. The first page is
 * requested in update and arrives in success, which keeps one growing result list shared with the
 * adapter and creates an XmlPaginator. That paginator then requests further pages through the same
 * feed call, using the page and query fields. A new query in onNewIntent resets the page, stops
 * and drops the paginator, and clears the list before loading again. Taps play a video from the
 * current list, and share buttons build a shortened-link message on a background thread.
 */
package com.mirivan.android.thedailyshow;

import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.mirivan.android.common.adapter.XmlPaginator;
import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.common.http.xml.IXmlHandler;
import com.mirivan.android.social.ShareUtils;
import com.mirivan.android.social.bitly.BitlyV3Shortener;
import com.mirivan.android.social.common.ShareMessage;
import com.mirivan.android.thedailyshow.adapter.VideosAdapter;
import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.SuggestionProvider;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;
import com.mirivan.android.thedailyshow.util.ShareMessageBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends XFragmentActivity implements
		ISuccess<List<Item>> {

	private ListView mListView;
	/**
	 * Null until the first results; after that it is the same list object the adapter was built
	 * on, so clearing or appending to it changes what the adapter shows.
	 */
	private List<Item> mCurrentList = null;
	private VideosAdapter mCurrentAdapter;
	/**
	 * One-based page number sent with each feed request; nextPage raises it and onNewIntent resets
	 * it to 1.
	 */
	private int page = 1;
	private String query;
	/**
	 * Created on the first success for each query and set to null by onNewIntent.
	 */
	private XmlPaginator paginator;
	
	@Override
	protected void onStart() {
		super.onStart();
		// Timed event started here and ended in onStop, so it measures each visible stretch of the
		// screen.
		FlurryAgent.logEvent("TimedSearch", true);
	}
	
	@Override
	protected void onStop() {
	    FlurryAgent.endTimedEvent("TimedSearch");
		super.onStop();
	}
	
	String EVENT_SEARCH_QUERY_ACTIVITY = "Search Query Activity";	
	String EVENT_SEARCH_CLICK_ACTIVITY = "Search Click Activity";
	
	public void tagVideoSearchQueryEvent(String q) {
		((CoreApplication) getApplication()).getLocalyticsSession().open();
		Map<String, String> localyticsParameters = new HashMap<String, String>();
		localyticsParameters.put("SEARCH STRING", q);
		((CoreApplication) getApplication()).getLocalyticsSession().tagEvent(EVENT_SEARCH_QUERY_ACTIVITY, localyticsParameters);
	}
	
	public void tagVideoSearchClickEvent(String q, int page) {
		((CoreApplication) getApplication()).getLocalyticsSession().open();
		Map<String, String> localyticsParameters = new HashMap<String, String>();
		localyticsParameters.put("SEARCH RESULT", q);
		((CoreApplication) getApplication()).getLocalyticsSession().tagEvent(EVENT_SEARCH_CLICK_ACTIVITY, localyticsParameters);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_listview);
		
		((CoreApplication) getApplication()).getLocalyticsSession().open();
		((CoreApplication) getApplication()).getLocalyticsSession().tagScreen("Search");
		((CoreApplication) getApplication()).getLocalyticsSession().upload();
		
		mListView = (ListView)findViewById(R.id.listView);
		
		// Only a search intent starts a query here; any other launch leaves the list empty until
		// onNewIntent runs.
		if(Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			query = getIntent().getStringExtra(SearchManager.QUERY);
			
			List<String> list = ContentProvider.get(this).getSuggestions();
			Map<String, String>params = new HashMap<String, String>();
			// The query counts as chosen only when it exactly matches one of the stored
			// suggestions; a null query or a null suggestion list counts as entered.
			if(query != null && list != null && list.contains(query)) {
				params.put("value", "Choosed");
				FlurryAgent.onEvent("PopularSearch", params);
			} else {
				params.put("value", "Entered");
				FlurryAgent.onEvent("PopularSearch", params);
			}
			
			update();
		}
		
		
	}
	
	public void update() {
		if (mCurrentList != null && mCurrentAdapter != null) {
			// Emptied in place rather than replaced, because the adapter holds this same list
			// object.
			mCurrentList.clear();
			mCurrentAdapter.notifyDataSetChanged();
		}
		ContentProvider.get(this).getSearchFeed(findViewById(R.id.loading),
				page, query, this, this, null);
		// Each query is saved into the recent-suggestions provider, so later searches can offer
		// it.
		new SearchRecentSuggestions(this, SuggestionProvider.AUTHORITY, SuggestionProvider.MODE).saveRecentQuery(query, null);
		
		tagVideoSearchQueryEvent(this.query);
	}

	@Override
	public void success(
			List<Item> data) {

		if (mCurrentList == null) {
			// The first list is kept as is, not copied; for example a first page of 10 items
			// becomes this list, and a later call with 10 more makes it 20 in the same object.
			mCurrentList = data;
		} else {
			mCurrentList.addAll(data);
		}
		
		if(mCurrentAdapter == null) {
			// Built on data, which on this first call is mCurrentList itself, so later appends
			// show up after notifyDataSetChanged.
			mCurrentAdapter = new VideosAdapter(this, data, false);
			mListView.setAdapter(mCurrentAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Passes the whole current result list together with the tapped position.
					VideoPlayerActivity.startVideoPlayer(SearchActivity.this, position, mCurrentList,
							"The_Daily_Show_Headlines_App_Android_Standard_Mobile_App");
				}
				
			});
		} else {
			mCurrentAdapter.notifyDataSetChanged();
		}

		// A paginator set to null by onNewIntent is rebuilt here on the first result of the new
		// query.
		if (paginator == null) {
			paginator = new XmlPaginator<List<Item>, Item>(this, mListView,
					mCurrentAdapter) {
				/****************************************************************
				 * XmlPaginator implementation
				 ***************************************************************/
				@Override
				public IXmlHandler getXmlHandler() {
					return null;
				}

				@Override
				public List<Item> proceedResult(final List<Item> list) {
					// An empty or null page becomes null, which is what updateAdapter then
					// receives.
					if (list == null || list.isEmpty()) {
						Log.d("news_list", "list sie: " + null);
						return null;
					} else {
						Log.d("news_list", "list sie: " + list.size());
						return list;
					}
				}
				
				@Override
				public void load(final String location) {
					// location is not read; the request is built from the current page and query
					// fields and passes this paginator as the last argument.
					ContentProvider.get(SearchActivity.this).getSearchFeed(null,
							page, query, SearchActivity.this, success(), this);
					
				}

				@Override
				public String nextPage() {
					// Moves to the next page by raising the shared page field; the returned
					// location is null since load does not use it.
					page++;
					return null;
				}

				// Made per request: Paginator's constructor already loads a page, before the fields of
				// this class are set.
				private ISuccess<List<Item>> success() { return new ISuccess<List<Item>>() {
					/****************************************************************
					 * ISuccess success implementation
					 ***************************************************************/

					@Override
					public void success(final List<Item> list) {
						// Results of paginator requests go through proceedResult to updateAdapter,
						// not through the activity's own success.
						final List<Item> newList = proceedResult(list);
						updateAdapter(newList);
					}
				}; }
			};
		}
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		query = intent.getStringExtra(SearchManager.QUERY);
		page = 1;
		if (paginator != null) {
			// The old paginator is marked finished before it is dropped; success builds a fresh
			// one for the new query.
			paginator.setFinishLoading(true);
			paginator = null;
		}
		update();
	}

	public void onSearchClick(View v) {
		onSearchRequested();
	}
	
	public void onShareClick(View v) {
		final Item item = (Item)v.getTag();
		
		// Shortening goes over the network, so it and the message are made off the UI thread; the
		// share dialog opens back on it.
		new AsyncTask<Object, Object, ShareMessage>() {

			@Override
			protected ShareMessage doInBackground(Object... unused) {
				BitlyV3Shortener shortener = null;
				// Starts as the full link and is replaced only by a non-blank shortened link, so a
				// failure in making the shortener or in shortening shares the full link.
				String shortLink = item.getLink();
				try {
					shortener = new BitlyV3Shortener(SearchActivity.this);
				} catch (Exception e) {
					Log.d(VideoPlayerActivity.class.getSimpleName(), "Error during initialization of shortener", e);
				}
				
				if(shortener != null) {
					try {
						String shortLinkBuf = shortener.shorten(item.getLink());
						if(shortLinkBuf != null && shortLinkBuf.trim().length() > 0) {
							shortLink = shortLinkBuf;
						}
					} catch (Exception e) {
						Log.d(VideoPlayerActivity.class.getSimpleName(), "Error during shortening", e);
					}
				}
				
				return ShareMessageBuilder.createVideoShareMessage(
						SearchActivity.this, item.getTitle(), shortLink, item.getDescription(),
						item.getMediaGroup().getThumbnail());
			}

			@Override
			protected void onPostExecute(ShareMessage msg) {
				// appArea is static and also set by other screens, so it is set right before this
				// share.
				ShareMessageBuilder.appArea = "Search";
				ShareUtils.share(SearchActivity.this, msg, R.string.share_title, ShareMessageBuilder.ON_SHARE_SUCCESS);
			}
		}.execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The quote-sharing entry of the shared menu resource is hidden on this screen.
		menu.findItem(R.id.shareQuote).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the share item is handled here and reported as consumed; every other item goes to
		// the superclass.
		if (item.getItemId() == R.id.share)
		{
			String shortLink = getString(R.string.market_url);
			ShareMessageBuilder.appArea = "Search";
			ShareMessage msg = ShareMessageBuilder.createAppShareMessage(this, shortLink);
			ShareUtils.share(this, msg, R.string.share_title, ShareMessageBuilder.ON_SHARE_SUCCESS);				
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
