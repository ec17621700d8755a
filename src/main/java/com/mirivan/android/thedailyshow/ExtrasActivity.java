/*
 * onCreate opens the analytics session, tags and uploads the screen, then asks the ContentProvider
 * for the extras feed while the loading view is shown. The fetched list arrives in success, which
 * clears ExtrasManager's stored extras and binds the list to an ExtrasAdapter. The same list
 * object is shared by the adapter and the click listener, so marking an extra as seen in place
 * shows up in both. A tap also writes the change back through ExtrasManager and has the parent
 * MainTabActivity refresh its indicator.
 */
package com.mirivan.android.thedailyshow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.thedailyshow.adapter.ExtrasAdapter;
import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.extras.bo.Extra;
import com.mirivan.android.thedailyshow.db.ExtrasManager;
import com.mirivan.android.thedailyshow.util.IntentUtils;

import java.util.List;

/**
 * Extras tab: the extras feed as a list. An extra of videos opens its video list, any other its
 * link.
 */
public class ExtrasActivity extends XFragmentActivity implements ISuccess<List<Extra>> {

	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((CoreApplication) getApplication()).getLocalyticsSession().open();
		((CoreApplication) getApplication()).getLocalyticsSession().tagScreen("Extras");
		((CoreApplication) getApplication()).getLocalyticsSession().upload();

		setContentView(R.layout.extras_listview);
		mListView = (ListView) findViewById(R.id.listView);
		// this is passed as both of the last two arguments; as the ISuccess<List<Extra>> it
		// receives the list in success.
		ContentProvider.get(this).getExtrasFeed(findViewById(R.id.loading), this, this);
	}

	@Override
	public void success(final List<Extra> extras) {
		// The stored extras are cleared before binding; only extras later tapped while new are
		// written back, through addOrUpdateItem.
		ExtrasManager.getInstance().clearExtras();
		final ExtrasAdapter adapter = new ExtrasAdapter(this, extras);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter was built from this same list, so the tapped position indexes it
				// directly.
				Extra extra = extras.get(position);
				// An opened extra is no longer new, here and in the tab's badge.
				if (extra.isNew()) {
					extra.setNew(false);
					ExtrasManager.getInstance().addOrUpdateItem(extra);
					// The Extra was changed in place, so this redraws the rows and the tapped one
					// loses its new mark.
					adapter.notifyDataSetChanged();
					((MainTabActivity) getParent()).updateIndicator(extras);
				}
				if (extra.isVideos()) {
					Intent intent = new Intent(ExtrasActivity.this, VideoListViewActivity.class);
					intent.putExtra(VideoListViewActivity.EXTRA_URL, extra.getLinkUrl());
					// The text is turned into a String for the intent, so any styling it carries
					// is dropped.
					intent.putExtra(VideoListViewActivity.EXTRA_TEXT, extra.getText().toString());
					intent.putExtra(VideoListViewActivity.EXTRA_HEADER_IMAGE, extra.getHeaderSponsor());
					startActivity(intent);
				} else {
					IntentUtils.openBrowser(ExtrasActivity.this, extra.getLinkUrl());
				}
			}
		});
	}
}
