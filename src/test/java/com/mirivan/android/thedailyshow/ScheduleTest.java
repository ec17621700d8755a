/*
 * Tests the schedule tab. It checks the list that joins upcoming guests with show airings, a
 * guest's details pane with its reminder list that hands an airing to the calendar's edit screen,
 * and the parsing rules of GuestXmlHandler and ShowScheduleXmlHandler. openSchedule starts the tab
 * inside MainTabActivity and waits for the list's adapter. Each row's texts are read by rendering
 * the adapter view for that position.
 */
package com.mirivan.android.thedailyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirivan.android.thedailyshow.content.FeedRulesTest;
import com.mirivan.android.thedailyshow.content.guest.GuestXmlHandler;
import com.mirivan.android.thedailyshow.content.guest.bo.GuestItem;
import com.mirivan.android.thedailyshow.content.schedule.ShowScheduleXmlHandler;
import com.mirivan.android.thedailyshow.content.schedule.bo.ScheduleItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Rule
    public final AppHost host = new AppHost();

    /**
     * The adapter is set only once the feeds load, so tests must wait for it before reading rows.
     */
    private ScheduleActivity openSchedule() {
        MainTabActivity tabs = org.robolectric.Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final ScheduleActivity schedule = AppHost.startTab(tabs, ScheduleActivity.class);
        final ListView list = (ListView) schedule.findViewById(R.id.listView);
        AppHost.waitFor(() -> list.getAdapter() != null);
        return schedule;
    }

    /**
     * Renders the row with a null convertView, so a fresh view is built each time, and returns the
     * texts in that row's order.
     */
    private static List<String> row(ListView list, int position) {
        return AppHost.texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void listsTheUpcomingGuestsJoinedWithTheSchedule() {
        ScheduleActivity schedule = openSchedule();
        ListView list = (ListView) schedule.findViewById(R.id.listView);

        // Three rows: a guest, an airing without a guest, and a repeat.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(List.of("Monday, January 07", "A Famous Author", "Novelist"), row(list, 0));
        // an airing on a day without a guest gets the placeholder guest
        assertEquals(List.of("Tuesday, January 08", "Comming Soon", "No guest information available"), row(list, 1));
        // a guest whose 23:00 airing is not a premiere is a repeat
        assertEquals("A Film Director (repeat)", row(list, 2).get(1));
    }

    @Test
    public void aGuestOpensItsDetailsWhoseReminderOffersTheAiringsToTheCalendar() {
        final ScheduleActivity schedule = openSchedule();
        ListView list = (ListView) schedule.findViewById(R.id.listView);

        // Row 0 is the first guest; its details open in fragmentContainer, and the test waits
        // until the reminder button is visible.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        final ViewGroup details = (ViewGroup) schedule.findViewById(R.id.fragmentContainer);
        AppHost.waitFor(() -> details.getChildCount() > 0 && details.findViewById(R.id.reminderButton).getVisibility() == View.VISIBLE);
        List<String> texts = AppHost.texts(details);
        assertTrue(texts.toString(), texts.contains("The author of a new novel about a small town."));
        assertTrue(texts.toString(), texts.contains("Re-airs:\nTuesday, January 08\n8:00 PM"));

        details.findViewById(R.id.reminderButton).performClick();
        final ViewGroup reminder = (ViewGroup) schedule.findViewById(R.id.reminderFragment);
        AppHost.waitFor(() -> reminder.getChildCount() > 0);
        ListView airings = (ListView) reminder.findViewById(R.id.listView);
        // Two rows, one for each airing of the guest's episode.
        assertEquals(2, airings.getAdapter().getCount());

        // CalendarProvider refuses to list calendars on this SDK: the system calendar's edit screen opens
        airings.performItemClick(airings.getAdapter().getView(0, null, airings), 0, 0);
        Intent edit = shadowOf(schedule).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("vnd.android.cursor.item/event", edit.getType());
        assertEquals("A Famous Author", edit.getStringExtra("title"));
        // The event lasts 30 minutes: 30 × 60 × 1000 = 1,800,000 ms between beginTime and endTime.
        assertEquals(30 * 60 * 1000, edit.getLongExtra("endTime", 0) - edit.getLongExtra("beginTime", 0));

        // Back closes the reminder, then the details
        schedule.onBackPressed();
        schedule.onBackPressed();
        AppHost.waitFor(() -> details.getChildCount() == 0);
    }

    @Test
    public void theScheduleRulesGroupByEpisodeJoinAt2300AndSkipWhatIsNotUsable() throws Exception {
        // Dates are taken relative to the current time so the guest feed treats them as future or
        // past: two days ahead and one day back, with 86,400,000 ms to a day.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 2 * 86400000L));
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        @SuppressWarnings("unchecked")
        List<GuestItem> guests = (List<GuestItem>) FeedRulesTest.parse("<items>"
            + "<item><title>Past</title><date>" + yesterday + "</date></item>"
            + "<item><title>Guest</title><date>" + day + "</date></item></items>", new GuestXmlHandler());
        // The past guest is dropped, leaving only the upcoming one.
        assertEquals(1, guests.size());

        // Three airings: episode 7 at 23:00, episode 7 at 20:00, and one with an empty episodeRef.
        // The empty one is skipped and the two others group under key 7.
        String airing = "<scheduleItem><episodeRef>%s</episodeRef><dateTime>%sT%s</dateTime><episodeNumber>1</episodeNumber>"
            + "<premier>true</premier></scheduleItem>";
        @SuppressWarnings("unchecked")
        Map<Long, List<ScheduleItem>> episodes = (Map<Long, List<ScheduleItem>>) FeedRulesTest.parse("<ShowSchedule>"
            + String.format(airing, "7", day, "23:00:00") + String.format(airing, "7", day, "20:00:00")
            + String.format(airing, "", day, "23:00:00") + "</ShowSchedule>",
            new ShowScheduleXmlHandler(RuntimeEnvironment.getApplication(), guests, null));

        assertEquals(1, episodes.size());
        assertEquals(2, episodes.get(7L).size());
        // The guest's day has an airing at 23:00, so the guest is joined to episode 7 and gets the
        // same list of airings.
        assertEquals(episodes.get(7L), guests.get(0).getListScheduleItems());
    }
}
