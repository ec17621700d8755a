/*
 * Drives the Extras tab through Robolectric against the feeds AppHost serves: the list of extras,
 * the tab's badge of new items, the hand-off from an extra to its video list and player, and the
 * parsing of an image inside a link text. Most tests build MainTabActivity, open the Extras screen
 * in it with AppHost.startTab, and wait for the list adapter, because the feed loads off the UI
 * thread. The badge helper reads the tab spec of whatever activity `tabs` holds. So it only works
 * after openExtras has run, or after a test has set `tabs` itself.
 */
package com.mirivan.android.thedailyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.FeedRulesTest;
import com.mirivan.android.thedailyshow.content.extras.ExtrasXmlHandler;
import com.mirivan.android.thedailyshow.content.extras.bo.Extra;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    @Rule
    public final AppHost host = new AppHost();

    /**
     * Set by openExtras or directly by a test, so it always refers to the most recently built tab
     * activity.
     */
    private MainTabActivity tabs;

    /**
     * Returns only once the list has an adapter, which shows the extras feed has loaded. Callers
     * can then count and inflate rows right away.
     */
    private ExtrasActivity openExtras() {
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final ExtrasActivity extras = AppHost.startTab(tabs, ExtrasActivity.class);
        final ListView list = (ListView) extras.findViewById(R.id.listView);
        AppHost.waitFor(() -> list.getAdapter() != null);
        return extras;
    }

    /**
     * Finds the Extras spec by its tag in the shadow TabHost, then returns the indicator text view
     * inside that tab's indicator.
     */
    private TextView badge() {
        return (TextView) shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(MainTabActivity.TAB_EXTRAS))
            .getIndicatorAsView().findViewById(R.id.indicator);
    }

    @Test
    public void theExtrasAreListedAndCountedAndAnOpenedOneIsNoLongerNew() {
        ExtrasActivity extras = openExtras();
        final ListView list = (ListView) extras.findViewById(R.id.listView);
        // The served feed holds two extras. Row 0 has the title checked below and starts out new.
        assertEquals(2, list.getAdapter().getCount());
        View sponsored = list.getAdapter().getView(0, null, list);
        assertEquals("Behind the scenes", ((TextView) sponsored.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, sponsored.findViewById(R.id.newIndicator).getVisibility());
        // the sponsor logo shows once the stand-in has served it
        AppHost.waitFor(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.sponsorContainer).getVisibility() == View.VISIBLE);
        // Both extras are still new at this point, so the badge reads 2.
        assertEquals("2", badge().getText().toString());

        // Clicking row 1, an extra with a link, starts an intent for its site and marks it seen.
        // Its new dot goes invisible, and the badge drops from 2 to 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent site = shadowOf(extras).getNextStartedActivity();
        assertEquals("http://localhost:8765/app.html", site.getDataString());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.newIndicator).getVisibility());
        assertEquals("1", badge().getText().toString());

        // a second load of the same extras keeps what was seen
        ContentProvider.get(extras).clearData();
        ExtrasActivity again = openExtras();
        ListView reloaded = (ListView) again.findViewById(R.id.listView);
        assertFalse(((Extra) reloaded.getAdapter().getItem(1)).isNew());
        assertTrue(((Extra) reloaded.getAdapter().getItem(0)).isNew());
    }

    @Test
    public void anExtraOfVideosOpensItsVideoListWhoseClipsPlayAndShare() throws Exception {
        ExtrasActivity extras = openExtras();
        ListView list = (ListView) extras.findViewById(R.id.listView);

        // Row 0 is an extra of videos, so its click starts VideoListViewActivity and not a
        // browser. The intent carries the videos feed URL and the sponsor header image.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(extras).getNextStartedActivity();
        assertEquals(VideoListViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://localhost:8765/feeds/extra_videos.xml", intent.getStringExtra(VideoListViewActivity.EXTRA_URL));
        assertEquals("http://localhost:8765/images/header_sponsor.png", intent.getStringExtra(VideoListViewActivity.EXTRA_HEADER_IMAGE));

        // The captured intent is handed to a new activity, as the system would do, so the video
        // list loads the URL it carries.
        VideoListViewActivity videos = Robolectric.buildActivity(VideoListViewActivity.class, intent).setup().get();
        final ListView clips = (ListView) videos.findViewById(R.id.listView);
        AppHost.waitFor(() -> clips.getAdapter() != null);
        assertEquals(2, clips.getAdapter().getCount());

        // Picking clip 1 starts the player with index 1 in VIDEO_POSITION. The default -1 would
        // show that the extra was missing.
        clips.performItemClick(clips.getAdapter().getView(1, null, clips), 1, 1);
        Intent player = shadowOf(videos).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra(VideoPlayerActivity.VIDEO_POSITION, -1));

        // Called before the share click. The chooser's item 0 is then picked, and the started
        // intent must carry the clip's subject.
        AppHost.installSendApp(videos);
        clips.getAdapter().getView(1, null, clips).findViewById(R.id.btnShare).performClick();
        // the chooser opens once the link is shortened off the UI thread
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Clip: Writers' room", shadowOf(videos).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theBadgeCountsNewExtrasAndShowsNinePlusAboveNine() {
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        List<Extra> extras = new ArrayList<Extra>();
        for (int i = 0; i < 12; i++) {
            Extra extra = new Extra();
            // Only item 0 is not new. The full list has 11 new items, shown as 9+. The first four
            // hold 3. The first one alone holds 0, which hides the badge.
            extra.setNew(i != 0);
            extras.add(extra);
        }
        tabs.updateIndicator(extras);
        assertEquals("9+", badge().getText().toString());

        tabs.updateIndicator(extras.subList(0, 4));
        assertEquals("3", badge().getText().toString());

        tabs.updateIndicator(extras.subList(0, 1));
        assertEquals(View.GONE, badge().getVisibility());
    }

    @Test
    public void anImageInALinkTextIsSizedToItsPicture() throws Exception {
        // The link_text is entity-escaped, so the handler receives the markup of an img tag
        // followed by the word site. getLinkText then exposes that as a Spanned holding an
        // ImageSpan.
        List<Extra> parsed = (List<Extra>) FeedRulesTest.parse("<extras><extra><text>Site</text><link_url>http://localhost:8765/app.html</link_url>"
            + "<link_text>&lt;img src=\"http://localhost:8765/images/sponsor.png\"/&gt; site</link_text></extra></extras>", new ExtrasXmlHandler());

        Spanned link = parsed.get(0).getLinkText();
        ImageSpan image = link.getSpans(0, link.length(), ImageSpan.class)[0];
        // A positive width shows the drawable got its bounds from the loaded picture and did not
        // keep empty bounds.
        assertTrue(image.getDrawable().getBounds().width() > 0);
    }
}
