/*
 * Adds, removes and checks calendar events through CalendarProvider, keeping the chosen calendar
 * id in private shared preferences under one key. When neither the event nor the preferences hold
 * an id, addEvent shows a dialog listing the device calendars. Picking one stores its id, sets it
 * on the event and adds the event. Once an id is stored, every method writes it onto the event
 * before calling the provider, so the stored choice overrides any id the event carried.
 */
package com.mirivan.android.xcalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.mirivan.android.xcalendar.bo.AndroidCalendar;
import com.mirivan.android.xcalendar.bo.CalendarEvent;
import com.mirivan.android.xcalendar.content.CalendarProvider;

import java.util.List;

public class XCalendar {

	private static final String CALENDARS_ARE_NOT_FOUND = "Calendars are not found.";
	private static final String PREFS_XCALENDAR = "XCALENDAR";
	private static final String KEY_CALENDAR_ID = "calendarId";
	private Activity activity;

	public XCalendar(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Passes through the provider's IllegalAccessException on API levels it does not accept.
	 */
	public List<AndroidCalendar> getCalendars() throws IllegalAccessException {
		return CalendarProvider.getCalendars(activity);
	}

	public void addEvent(final CalendarEvent calendarEvent,
			final Runnable successRunnable) throws IllegalAccessException {
		SharedPreferences settings = activity.getSharedPreferences(
				PREFS_XCALENDAR, android.content.Context.MODE_PRIVATE);
		if (calendarEvent.getCalendarId() == null
				&& settings.getString(KEY_CALENDAR_ID, null) == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Select calendar");
			final List<AndroidCalendar> listCalendars = getCalendars();
			// Without calendars no choice can be made: a toast is shown, nothing is added, and
			// successRunnable does not run.
			if (listCalendars == null || listCalendars.size() == 0) {
				Toast.makeText(activity, CALENDARS_ARE_NOT_FOUND,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The names are built in list order, so a dialog row index maps straight back to
			// listCalendars.
			String[] items = new String[listCalendars.size()];
			for (int i = 0; i < listCalendars.size(); i++) {
				items[i] = listCalendars.get(i).getName();
			}
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int index) {
					String calendarId = listCalendars.get(index).getId();
					SharedPreferences settings = activity
							.getSharedPreferences(PREFS_XCALENDAR,
									android.content.Context.MODE_PRIVATE);
					// commit writes synchronously, so the id is stored before the event is added;
					// later calls then skip the dialog.
					settings.edit().putString(KEY_CALENDAR_ID, calendarId)
							.commit();
					calendarEvent.setCalendarId(calendarId);
					try {
						CalendarProvider.addEvent(activity, calendarEvent,
								successRunnable);
					} catch (IllegalAccessException e) {
						// The click handler cannot rethrow to addEvent's caller, so a provider
						// failure here is only printed.
						e.printStackTrace();
					}
				}
			});
			// Cancel only closes the dialog; no id is stored and no event is added.
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// addEvent returns as soon as the dialog is shown; the event is added later from the
			// click handler.
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// A stored id wins; an id already on the event is kept when none is stored.
			if (settings.getString(KEY_CALENDAR_ID, null) != null) {
				calendarEvent.setCalendarId(settings.getString(KEY_CALENDAR_ID,
						null));
			}
			CalendarProvider.addEvent(activity, calendarEvent, successRunnable);
		}
	}

	public void removeEvent(CalendarEvent calendarEvent,
			Runnable successRunnable) throws IllegalAccessException {
		// The stored id, when present, is written onto the event before the provider call, as in
		// addEvent.
		SharedPreferences settings = activity.getSharedPreferences(
				PREFS_XCALENDAR, android.content.Context.MODE_PRIVATE);
		if (settings.getString(KEY_CALENDAR_ID, null) != null) {
			calendarEvent.setCalendarId(settings.getString(KEY_CALENDAR_ID,
					null));
		}
		CalendarProvider.removeEvent(activity, calendarEvent, successRunnable);
	}

	public boolean isExists(CalendarEvent calendarEvent)
			throws IllegalAccessException {
		// With no activity there are no preferences or provider to ask, so the event counts as
		// absent.
		if(activity!=null){
			SharedPreferences settings = activity.getSharedPreferences(PREFS_XCALENDAR,
					android.content.Context.MODE_PRIVATE);
			if (settings.getString(KEY_CALENDAR_ID, null) != null) {
				calendarEvent.setCalendarId(settings.getString(KEY_CALENDAR_ID,
						null));
			}
			return CalendarProvider.isExists(activity, calendarEvent);
		}
		return false;
	}

}
