/*
 * Covers the app's two entry screens. The splash video starts MainTabActivity after playback and
 * the settings feed, and the first test follows that intent into the tabs until the Home tab shows
 * the recent episodes. The timed splash hands over to the tabs after three seconds and finishes
 * itself.
 */
package com.mirivan.android.thedailyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.VideoView;

import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void theSplashVideoLeadsToTheHomeTabWithTheMostRecentEpisodes() {
        final SplashVideoActivity splash = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
        VideoView video = (VideoView) splash.findViewById(R.id.videoView);
        // The splash video is the app's raw resource, addressed through the package name.
        assertEquals("android.resource://com.mirivan.android.thedailyshow/raw/splash_video", shadowOf(video).getVideoURIString());

        // the video ends; the splash then waits for the settings feed
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Finishing marks the hand-off, so the started intent is read only after it.
        AppHost.waitFor(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

        // The splash's intent is passed on, so the tabs start the way they would after the splash.
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        final HomeActivity home = AppHost.startTab(tabs, HomeActivity.class);
        // Waits until the pager's tab indicator has children and the first clip's title appears
        // among the window's texts.
        AppHost.waitFor(() -> ((TabPageIndicator) home.findViewById(R.id.tabIndicator)).getChildCount() > 0
            && AppHost.texts(home.getWindow().getDecorView()).contains("Moment of zen"));

        List<String> texts = AppHost.texts(home.getWindow().getDecorView());
        // The texts list serves as the failure message, so a miss shows everything that was on
        // screen.
        assertTrue(texts.toString(), texts.contains("Wednesday, May 04"));
    }

    @Test
    public void theSplashScreenHandsOverToTheTabsAfterThreeSeconds() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();

        // At 2.9 seconds nothing has started. The further 0.2 seconds passes the 3-second mark,
        // and the tab activity starts while the splash finishes.
        ShadowLooper.idleMainLooper(2900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);

        assertEquals(MainTabActivity.class.getName(),
            shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
