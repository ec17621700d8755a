package com.mirivan.android.thedailyshow.content;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mirivan.android.common.http.xml.IXmlHandler;
import com.mirivan.android.common.http.xml.XmlManager;
import com.mirivan.android.thedailyshow.content.mostvideos.MostXmlHandler;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Channel;
import com.mirivan.android.thedailyshow.content.settings.SettingsXmlHandler;
import com.mirivan.android.thedailyshow.content.settings.bo.StartupTarget;
import com.mirivan.android.thedailyshow.util.PreferenceUtils;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs a pull parser over the string, lets XmlManager pass each parse event to the handler,
     * and returns whatever the handler built, so callers cast it to the handler's result type.
     */
    public static Object parse(String xml, IXmlHandler handler) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        XmlManager.callListener(parser, handler);
        return handler.getResult();
    }

    /**
     * The guid doubles as the title, so a kept item can be identified by getTitle.
     */
    private static String item(String guid, String airDate) {
        return "<item><title>" + guid + "</title><guid>" + guid + "</guid><media:group><media:content url=\"u\"/>"
            + "<media:original_air_date>" + airDate + "</media:original_air_date></media:group></item>";
    }

    @Test
    public void anItemWithoutAValidAirDateIsDropped() throws Exception {
        // Of the three items, one has a weekday that disagrees with its date and one has an empty
        // date; both are dropped.
        Channel channel = (Channel) parse("<rss><channel>" + item("kept", "Tue, 03 May 2011 23:00:00 -0400")
            + item("wrong weekday", "Mon, 03 May 2011 23:00:00 -0400") + item("no date", "")
            + "</channel></rss>", new MostXmlHandler("media:original_air_date"));

        assertEquals(1, channel.getListItem().size());
        assertEquals("kept", channel.getListItem().get(0).getTitle());
    }

    @Test
    public void aCopyrightAfterTheMediaTitleLeavesTheTitle() throws Exception {
        Channel channel = (Channel) parse("<rss><channel><item><guid>g</guid><media:group><media:title>Field report</media:title>"
            + "<media:copyright>The network</media:copyright><media:original_air_date>Tue, 03 May 2011 23:00:00 -0400"
            + "</media:original_air_date></media:group></item></channel></rss>", new MostXmlHandler("media:original_air_date"));

        assertEquals("Field report", channel.getListItem().get(0).getMediaGroup().getTitle());
    }

    /**
     * Every settings feed gets RecentEpisode as its default, which is the screen when no rule
     * applies.
     */
    private StartupTarget settings(String body) throws Exception {
        return (StartupTarget) parse("<Settings><Default>RecentEpisode</Default>" + body + "</Settings>",
            new SettingsXmlHandler(context));
    }

    @Test
    public void theStartScreenIsTheCurrentDateRangeThenNearPremierThenDroughtThenDefault() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmm", Locale.US);
        // One day in milliseconds, 86,400,000; the range spans two days either side of now.
        long day = 24L * 3600 * 1000;
        String range = "<DateRange start=\"" + format.format(new Date(System.currentTimeMillis() - 2 * day)) + "\" end=\""
            + format.format(new Date(System.currentTimeMillis() + 2 * day)) + "\">Popular</DateRange>";
        String drought = "<PremierDrought drought_length_hours=\"48\">Popular</PremierDrought>";
        String near = "<NearPremier hours_before=\"5\" hours_after=\"5\">RecentGuest</NearPremier>";
        // the last premiere was three days ago
        PreferenceUtils.setLastGuestDate(context, new Date(System.currentTimeMillis() - 3 * day));

        // With all three rules present, the current date range wins, giving Popular even though
        // the near-premiere rule has a guest.
        StartupTarget all = settings(range + near + drought);
        all.getNearPremier().setGuestIndex(0);
        assertEquals(StartupTarget.Screen.Popular, all.getScreen());

        // Without the range, a near-premiere rule with a guest index set gives RecentGuest.
        StartupTarget nearPremier = settings(near + drought);
        nearPremier.getNearPremier().setGuestIndex(0);
        assertEquals(StartupTarget.Screen.RecentGuest, nearPremier.getScreen());

        // With no guest index set, the near-premiere rule does not apply, and the 72-hour drought
        // gives Popular.
        assertEquals(StartupTarget.Screen.Popular, settings(near + drought).getScreen());

        // One day, or 24 hours, is under the 48-hour drought, so only the default RecentEpisode is
        // left.
        PreferenceUtils.setLastGuestDate(context, new Date(System.currentTimeMillis() - day));
        assertEquals(StartupTarget.Screen.RecentEpisode, settings(drought).getScreen());
    }
}
