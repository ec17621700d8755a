package com.mirivan.android.cst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mirivan.android.cst.base.view.CstGallery;
import com.mirivan.android.cst.base.view.GalleryItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CstScreenTest {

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
        controller.get().getWindow().getDecorView().measure(
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        controller.get().getWindow().getDecorView().layout(0, 0, 480, 800);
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

        GalleryItem item = (GalleryItem) gallery.getAdapter().getView(1, null, gallery);
        gallery.performItemClick(item, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Button button = null;
        for (Button candidate : find(root, Button.class)) {
            if (candidate.getText().toString().equals("Go to Web")) {
                button = candidate;
            }
        }
        assertNotNull("the app dialog shows its web button", button);
        button.performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://m.example.com/show-guide", opened.getDataString());
    }

    @Test
    public void theTickerShowsTheFeedLinesInTheirOrder() {
        MainActivity activity = open();
        ViewFlipper ticker = find(activity.getWindow().getDecorView(), ViewFlipper.class).get(0);

        assertEquals(2, ticker.getChildCount());
        assertEquals("More apps from the same makers", ((TextView) ticker.getChildAt(0)).getText().toString());
        assertEquals("Tap an app to read about it", ((TextView) ticker.getChildAt(1)).getText().toString());
    }
}
