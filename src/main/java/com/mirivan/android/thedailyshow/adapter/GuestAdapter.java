/*
 * Fills guest list rows with image, date, title and short description. It attaches the item to the
 * reminder button and picks that button's icon by asking the item whether it is scheduled in the
 * given calendar.
 */
package com.mirivan.android.thedailyshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.android.imageloader.ImageLoader;
import com.mirivan.android.common.adapter.AbstractAdapter;
import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.common.util.MTVNImages;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.thedailyshow.R;
import com.mirivan.android.thedailyshow.content.guest.bo.GuestItem;
import com.mirivan.android.xcalendar.XCalendar;

import java.util.List;

public class GuestAdapter extends AbstractAdapter<GuestItem> {
	/**
	 * Becomes false for the rest of the adapter's life after the first IllegalAccessException;
	 * later rows then skip the calendar check and keep whatever icon their layout or earlier
	 * binding left.
	 */
	private boolean isCallendarSupported = true;
	private XCalendar mCalendar;
	
	public GuestAdapter(Context c, List<GuestItem> pList, XCalendar calendar) {
		super(c, R.layout.guest_list_view_item, pList);
		mCalendar = calendar;
	}
	
	@Override
	public void init(View view, GuestItem item) {
		ImageView imageView = (ImageView) view.findViewById(R.id.smallThambnail);
		String imageUrl = item.getImage();
		
		if (!StringUtil.isEmpty(imageUrl)) {
			imageUrl = MTVNImages.convertComedyCentralImage(imageUrl, UiUtil.getDp(getContext(), 100));
			ImageLoader.get(getContext()).bind(this, imageView, imageUrl);
		} else {
			imageView.setImageBitmap(null);
		}
		
		setText(view, R.id.date, item.getDateAsStringValue());
		setText(view, R.id.title, item.getTitle());
		setText(view, R.id.description, item.getShortDescription());
		// The button carries its item as its tag whether or not the calendar check runs.
		view.findViewById(R.id.reminderButton).setTag(item);
		if (isCallendarSupported) {
			try {
				if (item.isScheduled(mCalendar)) {
					((ImageView)view.findViewById(R.id.reminderButton)).setImageResource(R.drawable.ic_schedule_enabled);
				} else {
					((ImageView)view.findViewById(R.id.reminderButton)).setImageResource(R.drawable.ic_schedule);
				}
			} catch (IllegalAccessException e) {
				isCallendarSupported = false;
			}
		}
	}
}
