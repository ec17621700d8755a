/*
 * A test screen that wires buttons to XCalendar. The add button builds an event starting two
 * minutes from now, lasting one minute, with a reminder value of 1, and keeps it in a field. The
 * remove button can then delete that same event. The list-calendars button does nothing when
 * clicked, and the update button is only looked up.
 */
package com.mirivan.android.xcalendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mirivan.android.xcalendar.bo.CalendarEvent;

public class XCalendarActivity extends Activity {

	/**
	 * Set by the add button; the remove button does nothing while it is null.
	 */
	private CalendarEvent calendarEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Button listCalendarButton = (Button) findViewById(R.id.listCalendars);
		listCalendarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		Button addEventButton = (Button) findViewById(R.id.addEvent);
		addEventButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				XCalendar calendar = new XCalendar(XCalendarActivity.this);
				calendarEvent = new CalendarEvent();
				calendarEvent.setTitle("super test");
				calendarEvent.setDescription("super test desc");
				long currentTimeMillis = System.currentTimeMillis();
				// 1000*60*2 is 120000 ms, two minutes ahead. The end adds 180000 ms, so the event
				// lasts one minute.
				calendarEvent.setStartDate(currentTimeMillis+(1000*60*2));
				calendarEvent.setEndDate(currentTimeMillis+(1000*60*3));
				// A value above zero makes CalendarProvider set hasAlarm and insert a reminder
				// with this many minutes.
				calendarEvent.setRemindMe(1);
				calendarEvent.setTimeZone("GMT+3:00");
				try {
					calendar.addEvent(calendarEvent, new Runnable() {
						public void run() {
						}
					});
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});

		Button removeEventButton = (Button) findViewById(R.id.removeEvent);
		removeEventButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (calendarEvent != null) {

					XCalendar calendar = new XCalendar(XCalendarActivity.this);
					try {
						// The same object is passed because the provider finds the event by title,
						// description, start, end and time zone.
						calendar.removeEvent(calendarEvent, new Runnable() {
							public void run() {
							}
						});
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		});

		Button updateEventButton = (Button) findViewById(R.id.updateEvent);

	}

}
