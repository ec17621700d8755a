/*
 * Lays out the most-recent list with a featured first row: index 0 shows a large screen-width
 * thumbnail, a play button and the big title, description and share button, while every later row
 * shows a smaller thumbnail and the small variants. The two-argument init writes texts and tags
 * into both variants, and the three-argument init only switches which set is visible and binds the
 * right-sized image. createView sizes the large thumbnail to the screen width with a 16:9 height.
 * The context passed in must be an Activity, because both the constructor and createView cast it
 * to read the display.
 */
package com.mirivan.android.thedailyshow.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.google.android.imageloader.ImageLoader;
import com.google.android.imageloader.ImageLoader.BindResult;
import com.mirivan.android.common.adapter.AbstractAdapter;
import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.common.util.MTVNImages;
import com.mirivan.android.thedailyshow.R;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;

import java.util.List;

public class MostRecentListViewAdapter extends AbstractAdapter<Item> {

	
	Context c;
	/**
	 * Screen width in pixels when the adapter was built; used to size the featured image request.
	 */
	private int imageWidth;
	
	public MostRecentListViewAdapter(Context c, List<Item> pList) {
		super(c, R.layout.most_recent_list_view_item, pList);
		this.c = c;
		Display display = ((Activity)c).getWindowManager().getDefaultDisplay(); 
		imageWidth = display.getWidth(); 
	}
	
	@Override
	public void init(View view, Item item, int index) {
		super.init(view, item, index);
		// Only position 0 gets the featured layout; for example, in a list of five items, rows 1
		// to 4 all use the small layout.
		if (index == 0) {
			ImageView imageView = (ImageView) view.findViewById(R.id.bigThambnail);
			imageView.setVisibility(View.VISIBLE);
			
			view.findViewById(R.id.btnPlay).setVisibility(View.VISIBLE);
			
			String thumbnail = item.getMediaGroup().getThumbnail();
			if (thumbnail != null) {
				// The featured image is requested at the full screen width, while other rows use
				// the width UiUtil.getDp returns for 128.
				thumbnail = MTVNImages.convertComedyCentralImage(thumbnail, imageWidth);
				BindResult bindResult = ImageLoader.get(getContext()).bind(this, imageView, thumbnail);
				// Any result other than OK clears the bitmap, so the view does not keep an earlier
				// image.
				if (bindResult != BindResult.OK) {
					imageView.setImageBitmap(null);
				} 
				
			} else {
				imageView.setImageBitmap(null);
			}
			
			// The small-variant views are hidden and the big ones shown, because both sets exist
			// in every row's layout.
			view.findViewById(R.id.smallThambnail).setVisibility(View.GONE);
			view.findViewById(R.id.title).setVisibility(View.GONE);
			view.findViewById(R.id.smallDescription).setVisibility(View.GONE);
			view.findViewById(R.id.btnShareSmall).setVisibility(View.GONE);
			view.findViewById(R.id.btnShareBig).setVisibility(View.VISIBLE);
			view.findViewById(R.id.bigTitle).setVisibility(View.VISIBLE);
			view.findViewById(R.id.bigDescription).setVisibility(View.VISIBLE);
		} else {
			ImageView imageView = (ImageView) view.findViewById(R.id.smallThambnail);
			imageView.setVisibility(View.VISIBLE);
			
			String thumbnail = item.getMediaGroup().getThumbnail();
			
			if (thumbnail != null) {
				thumbnail = MTVNImages.convertComedyCentralImage(thumbnail, UiUtil.getDp(getContext(), 128));
				BindResult bindResult = ImageLoader.get(getContext()).bind(this, imageView, thumbnail);

				if (bindResult != BindResult.OK) {
					imageView.setImageBitmap(null);
				} 
			} else {
				imageView.setImageBitmap(null);
			}
			
			view.findViewById(R.id.title).setVisibility(View.VISIBLE);
			view.findViewById(R.id.smallDescription).setVisibility(View.VISIBLE);
			// The reverse of the featured branch: the big views are hidden and the small ones
			// shown.
			view.findViewById(R.id.bigThambnail).setVisibility(View.GONE);
			view.findViewById(R.id.bigDescription).setVisibility(View.GONE);
			view.findViewById(R.id.btnPlay).setVisibility(View.GONE);
			view.findViewById(R.id.bigTitle).setVisibility(View.GONE);
			view.findViewById(R.id.btnShareSmall).setVisibility(View.VISIBLE);
			view.findViewById(R.id.btnShareBig).setVisibility(View.GONE);

		}
	}
	
	@Override
	public View createView() {
		View view = super.createView();
		Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay(); 
		view.findViewById(R.id.bigThambnail).setMinimumWidth(display.getWidth());
		// The division happens before the multiply in integer math: a width of 480 gives 30 times
		// 9, which is 270, but a width of 500 gives 31 times 9, which is 279, not 281.
		view.findViewById(R.id.bigThambnail).setMinimumHeight(display.getWidth()/16*9);
		return view;
	}
	
	@Override
	public void init(View view, Item item) {
		// Both title and description pairs are filled, so either layout variant shows the right
		// text once its views are visible.
		setText(view, R.id.title, item.getTitle());
		setText(view, R.id.bigTitle, item.getTitle());
		setText(view, R.id.smallDescription, item.getDescription());
		setText(view, R.id.bigDescription, item.getDescription());
		
		// Both share buttons carry the item, whichever one the row displays.
		view.findViewById(R.id.btnShareBig).setTag(item);
		view.findViewById(R.id.btnShareSmall).setTag(item);
	}
	
}
