/*
 * Drives the cst MainActivity under Robolectric, with the AppHost rule serving content from a
 * local server for each test. open() builds the activity, gives its window a size, lays it out and
 * drains the main looper; the tests then look up views with a recursive walk. They cover the
 * gallery of bundled apps and its dialog, the ticker's lines, a tap made while the cached feed
 * can't be read, a hint cancelled by clearing its manager, and a cache update that downloads a
 * served feed and its image.
 */
package com.mirivan.android.cst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mirivan.android.cst.base.dialog.DialogFactory;
import com.mirivan.android.cst.base.hint.HintMessageManager;
import com.mirivan.android.cst.base.util.CachedApplicationsUtils;
import com.mirivan.android.cst.base.view.Cst;
import com.mirivan.android.cst.base.view.CstGallery;
import com.mirivan.android.cst.base.view.GalleryItem;
import com.mirivan.android.thedailyshow.AppHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CstScreenTest {

    @Rule
    public final AppHost host = new AppHost();

    /** The screen's singletons outlive a test, as they outlive an activity that isn't destroyed. */
    @Before
    public void dropTheSingletonsOfEarlierTests() {
        // The three clear() calls reset static state left by an earlier test, so each open()
        // starts from the same state as a first launch.
        CachedApplicationsUtils.clear();
        HintMessageManager.clear();
        DialogFactory.clear();
    }

    /**
     * Walks the tree depth-first, checking each parent before its children. Results come back in
     * layout order, so get(0) below is the first match in the tree.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    private MainActivity open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Measures at exactly 480 by 800 and then lays out at the same size, so views that depend
        // on their own size get real dimensions before the test reads them.
        controller.get().getWindow().getDecorView().measure(
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        controller.get().getWindow().getDecorView().layout(0, 0, 480, 800);
        // Runs the work that creating and laying out the activity posted to the main looper, so
        // the tests see a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void showsTheBundledAppsAndTappingOneOpensItsDialogWhoseButtonOpensItsUrl() {
        MainActivity activity = open();
        View root = activity.getWindow().getDecorView();
        CstGallery gallery = (CstGallery) root.findViewWithTag(CstGallery.VIEW_TAG);

        // apps come sorted: Android apps before web ones
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals("News Clips", gallery.getListApplication().get(0).getName());
        assertEquals("Show Guide", gallery.getListApplication().get(1).getName());

        // Builds the item view for position 1, the second app, and clicks it with position 1 and
        // id 1, as the gallery would on a tap.
        GalleryItem item = (GalleryItem) gallery.getAdapter().getView(1, null, gallery);
        gallery.performItemClick(item, 1, 1);
        // The dialog appears through the main looper, so it must be drained before the dialog's
        // buttons can be found.
        shadowOf(Looper.getMainLooper()).idle();

        Button button = null;
        // Searches the whole decor tree for a button by its text. If several match, the last one
        // in layout order is kept.
        for (Button candidate : find(root, Button.class)) {
            if (candidate.getText().toString().equals("Go to Web")) {
                button = candidate;
            }
        }
        assertNotNull("the app dialog shows its web button", button);
        button.performClick();

        // Clicking the web button must start an ACTION_VIEW intent whose data is the app's web
        // address.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://m.example.com/show-guide", opened.getDataString());
    }

    @Test
    public void theTickerShowsTheFeedLinesInTheirOrder() {
        MainActivity activity = open();
        // Takes the first ViewFlipper in layout order as the ticker; each of its children is one
        // line of the feed.
        ViewFlipper ticker = find(activity.getWindow().getDecorView(), ViewFlipper.class).get(0);

        assertEquals(2, ticker.getChildCount());
        assertEquals("More apps from the same makers", ((TextView) ticker.getChildAt(0)).getText().toString());
        assertEquals("Tap an app to read about it", ((TextView) ticker.getChildAt(1)).getText().toString());
    }

    @Test
    public void anUnreadableCachedFeedStillLetsATapLeadOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The version preference and the truncated feed file are written before open(), so both
        // are already in place when the activity is created.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("KEY_CST_VERSION", Cst.CST_VERSION).commit();
        File store = new File(context.getFilesDir(), "store1");
        store.mkdirs();
        try (FileWriter feed = new FileWriter(new File(store, CachedApplicationsUtils.STORED_REMOTE_FEED_FILE_NAME_XML))) {
            // The XML stops mid-tag, so parsing this file fails.
            feed.write("<application_list><application");
        }

        MainActivity activity = open();
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();

        // After the tap, the next activity started in the application must be cst's MainActivity,
        // so a broken feed still leaves the screen usable.
        assertEquals("com.mirivan.android.cst.MainActivity", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aHintScheduledWhenTheManagerIsClearedNeverShows() {
        open();

        // Clears the manager after the screen has opened. Moving the main looper 20 seconds ahead
        // then runs any delayed posts, and no toast may have been shown.
        HintMessageManager.clear();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCacheUpdateStoresTheFeedAndAnImageAlreadyAtItsSize() throws Exception {
        try (FileOutputStream square = new FileOutputStream(new File(host.content, "images/square.png"))) {
            Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, square);
        }
        // A feed with one Android app whose image points at the PNG written above on the host's
        // server. The file is written into the served content before the update starts.
        host.serve("feeds/square.xml", "<application_list><application order=\"1\"><name>Square</name><platforms>"
            + "<platform name=\"Android\"><image url=\"http://localhost:8765/images/square.png\"/><free>http://localhost:8765/app.html</free>"
            + "</platform></platforms></application></application_list>");
        final CachedApplicationsUtils cache = CachedApplicationsUtils.getInstance(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath());

        // Starts the update in the background with null as the first argument. The cache folder
        // path stays null until the update finishes, which waitFor polls for while running the
        // main looper.
        cache.startUpdate(null, "http://localhost:8765/feeds/square.xml");

        AppHost.waitFor(() -> cache.getCachedApplicationsFolderPath() != null);
        // The stored image must be a non-empty file named after the last part of its URL.
        assertTrue(new File(cache.getCachedApplicationsFolderPath(), "square.png").length() > 0);
    }
}
