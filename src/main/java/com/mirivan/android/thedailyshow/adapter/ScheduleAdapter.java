/*
 * Binds schedule items into rows of the reminder list layout, showing each item's time and re-air
 * date and, while calendar access works, an enabled or plain reminder icon depending on whether
 * the item's calendar event already exists in the supplied XCalendar.
 */
package com.mirivan.android.thedailyshow.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.mirivan.android.common.adapter.AbstractAdapter;
import com.mirivan.android.thedailyshow.R;
import com.mirivan.android.thedailyshow.content.schedule.bo.ScheduleItem;
import com.mirivan.android.xcalendar.XCalendar;

import java.util.List;

/**
 * Adapter for schedule items
 * 
 */
public class ScheduleAdapter extends AbstractAdapter<ScheduleItem> {
	private XCalendar mCalendar;
	public ScheduleAdapter(Context context, List<ScheduleItem> items,XCalendar calendar) {
		super(context, R.layout.guest_reminder_list_view_item, items);
		mCalendar = calendar;
	}

	@Override
	public void init(View rowView, ScheduleItem item) {
		setText(rowView, R.id.time, item.getDateAsString());
		setText(rowView, R.id.date, item.getGuestReAirDate());

		// Once a lookup throws IllegalAccessException the flag stays false, so every later row
		// skips the lookup and keeps whatever icon it already had.
		if (isCallendarSupported) {
			try {
				if(mCalendar.isExists(item.getCalendarEvent())) {
					((ImageView) rowView.findViewById(R.id.reminderButton)).setImageResource(R.drawable.ic_schedule_enabled);
				} else {
					((ImageView) rowView.findViewById(R.id.reminderButton)).setImageResource(R.drawable.ic_schedule);
				}
			} catch (IllegalAccessException e) {
				isCallendarSupported = false;
			}
		}
	}
	
	
	private boolean isCallendarSupported = true;

}
