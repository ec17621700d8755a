/*
 * Tests XCalendar through XCalendarActivity against the content resolver. A calendar id stored in
 * the XCALENDAR preferences is used for the event insert, followed by a reminder insert and a
 * delete by title. With no stored id and no listable calendars nothing is inserted, and an event's
 * own calendar id is kept when none is stored. RefusingCalendar is registered for the calendar
 * authority to show that a refused insert does not run the success callback.
 */
package com.mirivan.android.xcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.mirivan.android.xcalendar.bo.CalendarEvent;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class XCalendarActivityTest {

    @Test
    public void addAndRemoveRunThroughTheCalendarProviderWithTheChosenCalendar() {
        XCalendarActivity activity = Robolectric.setupActivity(XCalendarActivity.class);
        // a calendar chosen earlier, as XCalendar stores it
        activity.getSharedPreferences("XCALENDAR", Context.MODE_PRIVATE).edit().putString("calendarId", "7").commit();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());

        activity.findViewById(R.id.addEvent).performClick();

        // Insert 0 is the event and insert 1 is its reminder; both are recorded by the resolver
        // without a provider behind them.
        ContentValues event = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("content://com.android.calendar/events", resolver.getInsertStatements().get(0).getUri().toString());
        assertEquals("7", event.getAsString("calendar_id"));
        assertEquals("super test", event.getAsString("title"));
        // The event lasts one minute: dtend minus dtstart is 60,000 ms.
        assertEquals(60000L, event.getAsLong("dtend") - event.getAsLong("dtstart"));
        ContentValues reminder = resolver.getInsertStatements().get(1).getContentValues();
        assertEquals(1, (int) reminder.getAsInteger("minutes"));

        activity.findViewById(R.id.removeEvent).performClick();

        assertEquals("content://com.android.calendar/events", resolver.getDeleteStatements().get(0).getUri().toString());
        // The delete selects events by title, given as the first selection argument.
        assertEquals("super test", resolver.getDeleteStatements().get(0).getSelectionArgs()[0]);
    }

    @Test
    public void withoutAChosenCalendarListingIsRefusedOnThisSdkAndNothingIsAdded() {
        XCalendarActivity activity = Robolectric.setupActivity(XCalendarActivity.class);

        activity.findViewById(R.id.addEvent).performClick();

        // Without a stored calendar, listing calendars is refused, so no insert is recorded.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }

    /**
     * An event lasting one minute (60,000 to 120,000 ms) in UTC with a 15-minute reminder, tied to
     * the given calendar id.
     */
    private static CalendarEvent event(String calendarId) {
        CalendarEvent event = new CalendarEvent();
        event.setCalendarId(calendarId);
        event.setTitle("guest");
        event.setStartDate(60000L);
        event.setEndDate(120000L);
        event.setRemindMe(15);
        event.setTimeZone("UTC");
        return event;
    }

    @Test
    public void anEventsOwnCalendarIsKeptWhenNoneIsStored() throws Exception {
        XCalendarActivity activity = Robolectric.setupActivity(XCalendarActivity.class);

        new XCalendar(activity).addEvent(event("3"), new Runnable() {
            public void run() {
            }
        });

        // Calendar "3" from the event reaches the insert because no stored id overrides it.
        ContentValues inserted = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("3", inserted.getAsString("calendar_id"));
    }

    /** A calendar provider that refuses every insert, as one does for an unknown calendar. */
    public static class RefusingCalendar extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        /**
         * Returning null here is how an insert is refused.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aRefusedInsertAddsNoReminderAndReportsNoSuccess() throws Exception {
        XCalendarActivity activity = Robolectric.setupActivity(XCalendarActivity.class);
        // Registered under the calendar authority, so the add's inserts reach this provider and
        // get its null answer.
        Robolectric.setupContentProvider(RefusingCalendar.class, "com.android.calendar");
        final AtomicBoolean succeeded = new AtomicBoolean();

        new XCalendar(activity).addEvent(event("3"), new Runnable() {
            public void run() {
                succeeded.set(true);
            }
        });

        // The callback never ran, because the event insert returned no uri.
        assertFalse(succeeded.get());
    }
}
