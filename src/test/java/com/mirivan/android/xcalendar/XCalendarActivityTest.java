package com.mirivan.android.xcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContentValues;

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

        ContentValues event = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("content://com.android.calendar/events", resolver.getInsertStatements().get(0).getUri().toString());
        assertEquals("7", event.getAsString("calendar_id"));
        assertEquals("super test", event.getAsString("title"));
        assertEquals(60000L, event.getAsLong("dtend") - event.getAsLong("dtstart"));
        ContentValues reminder = resolver.getInsertStatements().get(1).getContentValues();
        assertEquals(1, (int) reminder.getAsInteger("minutes"));

        activity.findViewById(R.id.removeEvent).performClick();

        assertEquals("content://com.android.calendar/events", resolver.getDeleteStatements().get(0).getUri().toString());
        assertEquals("super test", resolver.getDeleteStatements().get(0).getSelectionArgs()[0]);
    }

    @Test
    public void withoutAChosenCalendarListingIsRefusedOnThisSdkAndNothingIsAdded() {
        XCalendarActivity activity = Robolectric.setupActivity(XCalendarActivity.class);

        activity.findViewById(R.id.addEvent).performClick();

        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }
}
