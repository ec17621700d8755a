/*
 * Checks the Home tab inside MainTabActivity against served feeds. It covers the pager of recent
 * episodes, the most popular list, the start page the settings feed picks, the header, ticker and
 * roadblock from the dynamic feed, the ad, and playing and sharing a clip. openHome builds the
 * tabs, starts HomeActivity and waits until the pager has five pages and the settings feed has
 * shown either the indicator or the popular content. lists and page search the view tree for
 * visible ListViews, so a test can pick an episode page by the title of its first clip instead of
 * by pager index.
 */
package com.mirivan.android.thedailyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public final AppHost host = new AppHost();

    /**
     * Kept so tests can reach views that belong to the tab activity, such as the header image,
     * logo and roadblock, which HomeActivity does not hold.
     */
    private MainTabActivity tabs;

    /**
     * Each call builds a new MainTabActivity and overwrites tabs, so checks made after a second
     * call read the new screen.
     */
    private HomeActivity openHome() {
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final HomeActivity home = AppHost.startTab(tabs, HomeActivity.class);
        final ViewPager pager = (ViewPager) home.findViewById(R.id.tabPager);
        // the settings feed is applied last: it shows the pager's indicator or the popular list
        AppHost.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5
            && (home.findViewById(R.id.tabIndicator).getVisibility() == View.VISIBLE
                || home.findViewById(R.id.fragmentContent).getVisibility() == View.VISIBLE));
        return home;
    }

    /**
     * Walks the tree depth-first and collects each visible ListView in child order, root included.
     * Only the view's own visibility is checked, so a visible list inside a hidden parent still
     * counts.
     */
    private static List<ListView> lists(View root) {
        List<ListView> lists = new ArrayList<ListView>();
        if (root instanceof ListView && root.getVisibility() == View.VISIBLE) {
            lists.add((ListView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                lists.addAll(lists(((ViewGroup) root).getChildAt(i)));
            }
        }
        return lists;
    }

    /** The list of the episode page whose first clip has this title. */
    private static ListView page(HomeActivity home, String firstTitle) {
        // Lists whose adapter is not set yet are skipped. The first list whose item 0 matches
        // wins, and if none matches the test fails with an AssertionError naming the title.
        for (ListView list : lists(home.findViewById(R.id.tabPager))) {
            if (list.getAdapter() != null && ((Item) list.getAdapter().getItem(0)).getTitle().equals(firstTitle)) {
                return list;
            }
        }
        throw new AssertionError("no page starts with " + firstTitle);
    }

    @Test
    public void theRecentPagerHasAPagePerDayThenTheGuestsAndStartsOnTheLastEpisode() {
        HomeActivity home = openHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.tabPager);

        // The pager adapter also supplies the page titles. Pages 0 and 1 are days and page 2 is
        // the guests. The pager starts on page 1, the last episode.
        TitleProvider titles = (TitleProvider) pager.getAdapter();
        assertEquals("Tuesday, May 03", titles.getTitle(0));
        assertEquals("Wednesday, May 04", titles.getTitle(1));
        assertEquals("Monday, Jan 07", titles.getTitle(2));
        assertEquals(1, pager.getCurrentItem());

        // On an episode page the first row shows only the big title, and the rows after it show
        // only the normal title.
        ListView day = page(home, "Moment of zen");
        View first = day.getAdapter().getView(0, null, day);
        View second = day.getAdapter().getView(1, null, day);
        assertEquals(View.VISIBLE, first.findViewById(R.id.bigTitle).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.bigTitle).getVisibility());
        assertEquals("Weather desk", ((TextView) second.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void mostPopularShowsTheFirstTenNumberedAndMostRecentBringsThePagerBack() {
        HomeActivity home = openHome();

        // Switching to Popular hides the pager and fills fragmentContent. Its list is searched
        // for, because it appears only after loading.
        home.findViewById(R.id.btnPopular).performClick();
        final View popular = home.findViewById(R.id.fragmentContent);
        AppHost.waitFor(() -> !lists(popular).isEmpty() && lists(popular).get(0).getAdapter() != null);
        ListAdapter adapter = lists(popular).get(0).getAdapter();
        // Only ten items are listed, and rows are numbered from 1, so row index 2 shows 3.
        assertEquals(10, adapter.getCount());
        View row = adapter.getView(2, null, lists(popular).get(0));
        assertEquals("3", ((TextView) row.findViewById(R.id.number)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.tabPager).getVisibility());

        // a clip starts the player straight away, with no dialog in between
        lists(popular).get(0).performItemClick(row, 2, 2);
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // Most recent reverses the switch: the pager is visible again and the popular content is
        // gone.
        home.findViewById(R.id.btnMostRecent).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tabPager).getVisibility());
        assertEquals(View.GONE, popular.getVisibility());
    }

    @Test
    public void theSettingsFeedPicksTheStartPage() throws Exception {
        // serve swaps the settings feed before openHome. A Default of Popular makes the popular
        // content visible and selects its button.
        host.serve("feeds/settings.xml", "<Settings><Default>Popular</Default></Settings>");
        HomeActivity home = openHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragmentContent).getVisibility());
        assertTrue(home.findViewById(R.id.btnPopular).isSelected());

        host.serve("feeds/settings.xml", "<Settings><Default>RecentGuest</Default></Settings>");
        // Without clearing, the next openHome could reuse the settings already loaded. RecentGuest
        // then opens the pager on page 2, the guests page.
        ContentProvider.get(home).clearData();
        home = openHome();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.tabPager)).getCurrentItem());
    }

    @Test
    public void theDynamicFeedGivesTheHeaderTheTickerAndARoadblockShownOnce() throws Exception {
        final HomeActivity home = openHome();
        // The header image lives in the tab activity. Once it shows, it replaces the logo.
        final View header = tabs.findViewById(R.id.dynamicImage);
        AppHost.waitFor(() -> header.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tabs.findViewById(R.id.logo).getVisibility());
        AppHost.waitFor(() -> home.findViewById(R.id.tickerContainer).getVisibility() == View.VISIBLE);
        assertEquals("Tonight: a famous author. Tomorrow: a film director.",
            ((TextView) home.findViewById(R.id.ticker)).getText().toString());

        final View roadblock = tabs.findViewById(R.id.blockroadContainer);
        AppHost.waitFor(() -> roadblock.getVisibility() == View.VISIBLE);
        // Clicking the roadblock image hides its whole container.
        tabs.findViewById(R.id.blockroadImage).performClick();
        assertEquals(View.GONE, roadblock.getVisibility());

        // the roadblock is not shown again; a header image that fails leaves the logo
        host.serve("feeds/dynamic.xml", "<dynamic_content><most_recent><url>http://localhost:8765/images/missing.png</url></most_recent>"
            + "<roadblock><url>http://localhost:8765/images/roadblock.png</url><height>481</height></roadblock></dynamic_content>");
        ContentProvider.get(home).clearData();
        // openHome sets tabs to the new tab activity, so the logo and roadblock checks below read
        // the new screen.
        openHome();
        AppHost.waitFor(() -> tabs.findViewById(R.id.logo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tabs.findViewById(R.id.blockroadContainer).getVisibility());
    }

    @Test
    public void theAdShowsTheImageOfItsTagAndOpensItsLink() {
        final HomeActivity home = openHome();
        final View ad = home.findViewById(R.id.adcall);
        // The ad's background is set once the image of its tag has loaded. A click then starts a
        // view intent for the ad's link.
        AppHost.waitFor(() -> ad.getBackground() != null);

        ad.performClick();

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost:8765/ad.html", opened.getDataString());
    }

    @Test
    public void aClipStartsThePlayerAndItsShareButtonOpensTheChooser() throws Exception {
        HomeActivity home = openHome();
        ListView day = page(home, "Moment of zen");

        // Row 1 starts the player at position 1. The page's clips become the shared playlist,
        // whose first item is the page's first clip.
        day.performItemClick(day.getAdapter().getView(1, null, day), 1, 1);
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("VIDEO_POSITION", -1));
        ContentProvider.get(home).getPlaylist(list -> assertEquals("Moment of zen", list.get(0).getTitle()));

        AppHost.installSendApp(home);

        View row = day.getAdapter().getView(1, null, day);
        // The small share button of row 1 shares that clip. The subject names it, and the text
        // carries its page link.
        row.findViewById(R.id.btnShareSmall).performClick();
        // the chooser opens once the link is shortened off the UI thread
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        Intent send = shadowOf(home).getNextStartedActivity();
        assertEquals("Clip: Weather desk", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://localhost:8765/clips/r5.html"));
    }
}
