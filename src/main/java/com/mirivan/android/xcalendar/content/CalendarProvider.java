/*
 * Static helpers over the platform calendar content provider, addressed by raw content URIs and
 * column names. Events are found by an exact match on title, description, start, end and time
 * zone. isExists, getEventId and removeEvent therefore depend on the event holding the same values
 * used when it was added. Null title and description are turned into empty strings for the same
 * reason. Every method checks the API level first and throws IllegalAccessException outside its
 * accepted range. Cursors come from managedQuery and are closed here only below Honeycomb.
 */
package com.mirivan.android.xcalendar.content;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.mirivan.android.xcalendar.bo.AndroidCalendar;
import com.mirivan.android.xcalendar.bo.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

public class CalendarProvider {
	private static final String URI_EVENTS = "content://com.android.calendar/events";
	private static final String URI_REMINDERS = "content://com.android.calendar/reminders";
	private static final String URI_CALENDARS = "content://com.android.calendar/calendars";
	private static final String TAG = CalendarProvider.class.getSimpleName();
	private static final String _ID = "_id";
	private static final String DISPLAY_NAME = "displayName";

	public static List<AndroidCalendar> getCalendars(Activity activity)
			throws IllegalAccessException {
		// Unlike the other methods, this one also has an upper bound: API levels above Honeycomb
		// MR2 throw as well.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO
				&& android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Uri calendars = Uri.parse(URI_CALENDARS);
			Cursor managedQuery = activity.managedQuery(calendars, new String[] {
					_ID, DISPLAY_NAME }, null, null, null);
			// No cursor or no rows returns null, not an empty list; XCalendar handles both the
			// same way.
			if (managedQuery == null || managedQuery.getCount() == 0) {
				// Cursors from managedQuery are closed here only below Honeycomb; from Honeycomb
				// on they are left to the activity that manages them.
				if (managedQuery != null&& android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					managedQuery.close();
				}

				return null;
			}
			List<AndroidCalendar> calendarList = new ArrayList<AndroidCalendar>();
			while (managedQuery.moveToNext()) {
				AndroidCalendar androidCalendar = new AndroidCalendar();
				// Ids are read as strings, matching the String id that XCalendar stores in
				// preferences.
				androidCalendar.setId(managedQuery.getString(managedQuery
						.getColumnIndex(_ID)));
				androidCalendar.setName(managedQuery.getString(managedQuery
						.getColumnIndex(DISPLAY_NAME)));
				calendarList.add(androidCalendar);
			}
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				managedQuery.close();
			}
			return calendarList;
		} else {
			throw new IllegalAccessException(
					"android.os.Build.VERSION.SDK_INT < 7");
		}
	}

	public static boolean isExists(Activity activity, CalendarEvent calendarEvent)
			throws IllegalAccessException {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			Uri eventsUri = Uri.parse(URI_EVENTS);
			// A null title or description becomes an empty string, both on the event and in the
			// selection arguments, so the query never binds null.
			if (calendarEvent.getTitle() == null)
				calendarEvent.setTitle("");
			if (calendarEvent.getDescription() == null)
				calendarEvent.setDescription("");
			// dtstart and dtend are compared as the decimal text of the event's values; for
			// example, a start of 120000 binds "120000".
			Cursor managedQuery = activity.managedQuery(eventsUri, new String[] { _ID },
					"title=? and description=? and dtstart=? and dtend=? and eventTimezone=?",
					new String[] { calendarEvent.getTitle(),
							calendarEvent.getDescription(),
							calendarEvent.getStartDate().toString(),
							calendarEvent.getEndDate().toString(),calendarEvent.getTimeZone() },
					null);
			// Any matching row counts as existing; only the row count is read.
			if (managedQuery == null || managedQuery.getCount() == 0) {
				if (managedQuery != null && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					managedQuery.close();
				}
				return false;
			}
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				managedQuery.close();
			}
			return true;
		} else {
			throw new IllegalAccessException(
					"android.os.Build.VERSION.SDK_INT < 7");
		}
	}

	public static String getEventId(Activity activity, CalendarEvent calendarEvent)
			throws IllegalAccessException {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			Uri eventsUri = Uri.parse(URI_EVENTS);
			if (calendarEvent.getTitle() == null)
				calendarEvent.setTitle("");
			if (calendarEvent.getDescription() == null)
				calendarEvent.setDescription("");
			Cursor managedQuery = activity.managedQuery(eventsUri, new String[] { _ID },
					"title=? and description=? and dtstart=? and dtend=? and eventTimezone=?",
					new String[] { calendarEvent.getTitle(),
							calendarEvent.getDescription(),
							calendarEvent.getStartDate().toString(),
							calendarEvent.getEndDate().toString(),calendarEvent.getTimeZone() },
					null);
			if (managedQuery == null || managedQuery.getCount() == 0) {
				if (managedQuery != null && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					managedQuery.close();
				}
				return null;
			}
			// When several rows match, only the first row's id is returned.
			if (managedQuery.moveToFirst()) {
				String id = managedQuery.getString(managedQuery.getColumnIndex(_ID));
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
						managedQuery.close();
				}
				return id;
			}
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					managedQuery.close();
			}
			return null;
		} else {
			throw new IllegalAccessException(
					"android.os.Build.VERSION.SDK_INT < 7");
		}
	}

	public static void addEvent(Activity activity, CalendarEvent calendarEvent,
			Runnable successRunnable) throws IllegalAccessException {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			if (calendarEvent.getTitle() == null)
				calendarEvent.setTitle("");
			if (calendarEvent.getDescription() == null)
				calendarEvent.setDescription("");
			ContentValues values = new ContentValues();
			values.put("calendar_id", calendarEvent.getCalendarId());
			values.put("title", calendarEvent.getTitle());
			values.put("description", calendarEvent.getDescription());
			values.put("dtstart", calendarEvent.getStartDate());
			values.put("dtend", calendarEvent.getEndDate());
			values.put("eventTimezone", calendarEvent.getTimeZone());
			// hasAlarm is set only when a reminder will follow; otherwise the column is left out
			// of the insert.
			if(calendarEvent.getRemindMe()>0){
				values.put("hasAlarm", 1);
			}
			Uri eventsUri = Uri.parse(URI_EVENTS);
			Uri eventUri = activity.getContentResolver()
					.insert(eventsUri, values);
			// A refused insert gives no uri: nothing was added, so neither reminder nor success.
			if (eventUri == null) {
				return;
			}
			if(calendarEvent.getRemindMe()>0){
			    // the new event id is the last segment of the inserted uri
			    List<String> segments = eventUri.getPathSegments();
			    String eventId = segments.get(segments.size()-1) ;
			    addReminder(activity, eventId, calendarEvent.getRemindMe());
			}
			// Runs on the calling thread after the insert.
			successRunnable.run();
		} else {
			throw new IllegalAccessException(
					"android.os.Build.VERSION.SDK_INT < 7");
		}
	}

	public static void removeEvent(Activity activity, CalendarEvent calendarEvent,
			Runnable successRunnable) throws IllegalAccessException {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			
			// The id must be read before the delete below, because afterwards no row would match.
			// A null id (no match) skips the reminder removal.
			String eventId = getEventId(activity, calendarEvent);
			removeReminder(activity, eventId);
			Uri eventsUri = Uri.parse(URI_EVENTS);
			// getEventId has already replaced a null title or description with an empty string, so
			// no argument is null. Every row with these five values is deleted, so events added
			// with identical fields all go.
			activity.getContentResolver().delete(
				eventsUri,
					"title=? and description=? and dtstart=? and dtend=? and eventTimezone=?",
					new String[] { calendarEvent.getTitle(),
							calendarEvent.getDescription(),
							calendarEvent.getStartDate().toString(),
							calendarEvent.getEndDate().toString(),calendarEvent.getTimeZone() });
			// Runs whether or not any row was deleted; the delete count is not checked.
			successRunnable.run();
		} else {
			throw new IllegalAccessException(
					"android.os.Build.VERSION.SDK_INT < 7");
		}
	}

	public static void addReminder(Activity activity, String eventId, int remindMe)
			throws IllegalAccessException {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			ContentResolver cr = activity.getContentResolver();
			ContentValues values = new ContentValues();
			// The reminder is tied to the event by the id taken from the insert uri; minutes
			// carries remindMe unchanged.
			values.put("event_id", eventId);
			values.put("method", 1);
			values.put("minutes", remindMe);
			cr.insert(Uri.parse(URI_REMINDERS), values);
		} else {
			throw new IllegalAccessException(
					"android.os.Build.VERSION.SDK_INT < 7");
		}
	}

	public static void removeReminder(Activity activity, String eventId)
			throws IllegalAccessException {
		// Only the lower bound is checked, unlike getCalendars.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
			throw new IllegalAccessException(
					"android.os.Build.VERSION.SDK_INT < 7");
		}
		if(eventId!=null){
			ContentResolver cr = activity.getContentResolver();
			cr.delete(Uri.parse(URI_REMINDERS), "event_id=?", new String[] {eventId});
		}
	}

}
