/*
 * Checks MainTabActivity's tab bar without served feeds. The first test covers each of the five
 * tabs' label and the screen its content intent starts. The second covers that the selected tab
 * survives a recreate.
 */
package com.mirivan.android.thedailyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Test
    public void buildsTheFiveTabsWithTheirLabelsAndScreens() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Robolectric's TabHost keeps the specs instead of drawing the tab bar.
        ShadowTabHost tabHost = shadowOf(activity.getTabHost());

        // The three arrays are parallel and indexed by tab. A null label marks the More tab, whose
        // title view is hidden instead of labelled.
        String[] tags = { MainTabActivity.TAB_HOME, MainTabActivity.TAB_QUOTE, MainTabActivity.TAB_SCHEDULE,
            MainTabActivity.TAB_EXTRAS, MainTabActivity.TAB_MORE };
        String[] labels = { "Home", "Quote", "Guests", "Extras", null };
        Class<?>[] screens = { HomeActivity.class, QuoteActivity.class, ScheduleActivity.class, ExtrasActivity.class,
            SettingsActivity.class };
        for (int i = 0; i < tags.length; i++) {
            TabHost.TabSpec spec = tabHost.getSpecByTag(tags[i]);
            TextView title = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.title);
            if (labels[i] == null) {
                assertEquals(View.GONE, title.getVisibility());
            } else {
                assertEquals(labels[i], title.getText().toString());
            }
            // Each tab's content is an intent whose component names the screen class.
            assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }
    }

    @Test
    public void aRecreatedScreenKeepsItsTab() {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        // Selects Quote through the tab listener directly. recreate then destroys and rebuilds the
        // activity, and the rebuilt one still reports Quote as its tab.
        controller.get().onTabChanged(MainTabActivity.TAB_QUOTE);

        controller.recreate();

        assertTrue(controller.get().isQuoteTab());
    }
}
