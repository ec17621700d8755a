/*
 * Fills rows of the most-popular layout with a video's thumbnail, title, publication date, a share
 * button carrying the item and an optional rank number. The position-aware init runs the base
 * class binding first and then sets or hides the number, while the two-argument init does the
 * per-item binding.
 */
package com.mirivan.android.thedailyshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;
import com.mirivan.android.common.adapter.AbstractAdapter;
import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.common.util.MTVNImages;
import com.mirivan.android.thedailyshow.R;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;

import java.util.List;

/**
 * Adapter for videos
 * 
 */
public class VideosAdapter extends AbstractAdapter<Item> {
	
	/**
	 * Chosen at construction; the two-argument constructor keeps numbering on.
	 */
	private boolean isShowNumber = true;

	public VideosAdapter(Context context, List<Item> videos) {
		super(context, R.layout.most_popular_list_view_item, videos);
	}
	
	public VideosAdapter(Context context, List<Item> videos, boolean showNumbers) {
		super(context, R.layout.most_popular_list_view_item, videos);
		isShowNumber = showNumbers;
	}
	
	@Override
	public void init(View rowView, Item video, int position) {
		super.init(rowView, video, position);
		TextView number = (TextView)rowView.findViewById(R.id.number);
		if (!isShowNumber) {
			number.setVisibility(View.GONE);
		} else {
			// Positions start at 0, so the first row shows 1.
			number.setText(String.valueOf(position + 1));
		}
	}

	@Override
	public void init(View rowView, Item video) {
		ImageView img = (ImageView) rowView.findViewById(R.id.smallThambnail);
		img.setVisibility(View.VISIBLE);
		String url = video.getMediaGroup().getThumbnail();
		
		if (url != null) {
			// Request the thumbnail scaled to 128dp.
			url = MTVNImages.convertComedyCentralImage(url, UiUtil.getDp(getContext(), 128));
			ImageLoader.BindResult result = ImageLoader.get(getContext()).bind(this, img, url);
			
			// Clearing the image on any result other than OK keeps a reused row from still showing
			// an earlier video's thumbnail.
			if (result != ImageLoader.BindResult.OK) {
				img.setImageBitmap(null);
			}
		} else {
			img.setImageBitmap(null);
		}
		
		setText(rowView, R.id.title, video.getTitle());
		setText(rowView, R.id.date, video.getPubDateAsStringValue());
		// The item is stored as the share button's tag so it can be read back from the clicked
		// view.
		rowView.findViewById(R.id.btnShare).setTag(video);
	}
}
