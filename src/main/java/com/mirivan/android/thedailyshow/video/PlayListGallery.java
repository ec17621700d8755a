/*
 * A horizontal gallery of play list items. setPlayList stores the list and installs an inner
 * adapter sized to it. setSelectedIndex records which position to highlight and asks the adapter
 * to redraw. For each position the adapter inflates a row, gives the selected row a gradient
 * background, fills in the title, hides the duration and binds a resized thumbnail through the
 * image loader. setPlayList must run before the gallery draws, because getView reads the stored
 * list by position.
 */
package com.mirivan.android.thedailyshow.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;
import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.common.util.MTVNImages;
import com.mirivan.android.thedailyshow.R;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;

import java.util.List;

public class PlayListGallery extends Gallery {

	public static final String LOGTAG = "PlayListGallery";
	private List<Item> mPlayList = null;
	private GalleryAdapter mGalleryAdapter = null;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedIndex is called.
	 */
	private int mSelectedIndex = -1;

	public PlayListGallery(Context context) {
		super(context);
		setup(context);
	}

	private void setup(Context context) {
		// Spacing comes from UiUtil.getDp(context, 10). Every constructor calls this after super,
		// so the spacing applies however the view is created.
		setSpacing(UiUtil.getDp(context, 10));
	}

	public PlayListGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public PlayListGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	public void setPlayList(List<Item> playList, Activity activity) {
		mPlayList = playList;
		// The count is captured here from the list's size at this moment.
		mGalleryAdapter = new GalleryAdapter(activity, mPlayList.size());
		setAdapter(mGalleryAdapter);
	}

	public void setSelectedIndex(int index) {
		mSelectedIndex = index;
		// Before setPlayList there is no adapter, so only the index is stored, and it takes effect
		// when the first rows are built.
		if (null != mGalleryAdapter) {
			mGalleryAdapter.notifyDataSetChanged();
		}
	}

	public class GalleryAdapter extends BaseAdapter {
		int mGalleryItemBackground;

		public float getScale() {
			return 1;
		}

		// The number of items in the play list
		int mPages = 1;

		/** Create a new GalleryAdapter with the given number of items */
		public GalleryAdapter(Activity activity, int pages) {
			mActivity = activity;
			mPages = pages;
		}

		/** Return the number of Items in the Adapter */
		public int getCount() {
			return mPages;
		}

		private Activity mActivity;

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row; convertView is not used.
			ViewGroup v = (ViewGroup) mActivity.getLayoutInflater().inflate(
					R.layout.playlist_item, parent, false);

			// The highlight is decided when the row is built, which is why setSelectedIndex calls
			// notifyDataSetChanged.
			if (position == mSelectedIndex) {
				v.setBackgroundResource(R.drawable.video_background_gradient);
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);
			}

			Item video = mPlayList.get(position);

			ImageView thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
			final TextView title = (TextView) v.findViewById(R.id.title);
			TextView duration = (TextView) v.findViewById(R.id.duration);
			title.setText(video.getTitle());

			// we don't roll duration
			duration.setVisibility(View.GONE);

			// play list items load thumbs
			String source = video.getMediaGroup().getThumbnail();
			// if we have a thumbnail view and a url then do a load
			if (thumbnail != null && source != null) {

				// The thumbnail url is rewritten by MTVNImages with a 128 value from UiUtil.getDp
				// before it is loaded.
				source = MTVNImages.convertComedyCentralImage(source, UiUtil
						.getDp(getContext(), 128));

				// check if we have this item in the cache
				ImageLoader.BindResult result = ImageLoader.get(getContext()).bind(this,
						thumbnail, source);

				// Any bind result other than OK puts the placeholder drawable in the slot.
				if (result != ImageLoader.BindResult.OK) {

					thumbnail.setImageResource(R.drawable.ph_background);
				}
			} else {
				thumbnail.setImageResource(R.drawable.ph_background);
			}
			return v;
		}

	}
}
