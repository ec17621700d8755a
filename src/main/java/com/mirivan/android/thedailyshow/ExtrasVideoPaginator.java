/*
 * Supplies pages of extras videos to a paginated list adapter, fetching each page through the
 * content provider with the feed URL taken from the owning activity's intent. The page counter is
 * shared state kept on the activity: nextPage advances it and load reads it, so load fetches
 * whatever page the counter holds when it is called. Results come back through
 * ExtrasVideoPaginatorCallback, which runs proceedResult before updating the adapter.
 */
package com.mirivan.android.thedailyshow;

import android.app.Activity;
import android.util.Log;
import android.widget.ListView;

import com.mirivan.android.common.adapter.AbstractAdapter;
import com.mirivan.android.common.adapter.XmlPaginator;
import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.common.http.xml.IXmlHandler;
import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;

import java.util.List;

class ExtrasVideoPaginator extends XmlPaginator<List<Item>, Item> {

	final VideoListViewActivity videoListActivity;

	private ISuccess<List<Item>> success = new ExtrasVideoPaginatorCallback(this);

	ExtrasVideoPaginator(VideoListViewActivity videoListViewActivity, Activity activity, ListView listView, AbstractAdapter adapter) {

		super(activity, listView, adapter);
		this.videoListActivity = videoListViewActivity;
	}

	@Override
	public IXmlHandler getXmlHandler() {
		return null;
	}

	@Override
	public List<Item> proceedResult(List<Item> result) {

		List<Item> videos = null;
		// Null and empty lists both come back as null, so callers see a single "nothing fetched"
		// case.
		if (result == null || result.isEmpty()) {
			Log.d("news_list", "list sie: " + null);
		} else {
			Log.d("news_list", "list sie: " + result.size());
			videos = result;
		}

		return videos;
	}

	@Override
	public void load(String nextPageUrl) {
		// The nextPageUrl argument is ignored, and no loading view is passed.
		ContentProvider.get(videoListActivity).getExtrasVideoFeed(videoListActivity.getIntent().getStringExtra(VideoListViewActivity.EXTRA_URL), videoListActivity.page, null, videoListActivity, success);

	}

	@Override
	public String nextPage() {
		// Paging uses no URL, so null is returned and only the counter moves, for example from 1
		// to 2.
		videoListActivity.page++;
		return null;
	}

}
