/*
 * Exercises the More tab, SettingsActivity, opened inside MainTabActivity with the Facebook
 * package installed. It covers the terms and share-app entries, the Facebook sign-in entry, the
 * more-apps pager filled from a feed, and a sign-out made after a second screen dropped the
 * Facebook entry. openMore runs before each test and builds the screen the tests share. click
 * fires a preference's click listener directly, as a tap would.
 */
package com.mirivan.android.thedailyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.mirivan.android.social.SocialFactory;
import com.mirivan.android.social.common.WebDialog;
import com.mirivan.android.social.facebook.FacebookClient;
import com.mirivan.android.social.facebook.FacebookUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @Rule
    public final AppHost host = new AppHost();

    /**
     * The screen built by openMore. A test that needs a screen in another state builds its own.
     */
    private SettingsActivity more;

    @Before
    public void openMore() {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // the Facebook app is installed, so the sign-in entry shows
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(tabs.getPackageManager()).installPackage(facebook);
        more = AppHost.startTab(tabs, SettingsActivity.class);
    }

    /**
     * Calls the listener directly, so it throws if the key has no preference or the preference has
     * no listener.
     */
    private void click(String key) {
        Preference preference = more.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void termsOpenTheBrowserAndShareAppOffersTheAppMessage() throws Exception {
        click("terms");
        Intent terms = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://localhost:8765/terms.html", terms.getDataString());

        AppHost.installSendApp(more);
        // share_app opens a chooser. Item 0 is the send app installed above, and the sent intent
        // carries the app message, ending with the app link.
        click("share_app");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent share = shadowOf(more).getNextStartedActivity();
        assertEquals("An app for the show's clips", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://localhost:8765/app.html"));
    }

    @Test
    public void theFacebookEntryStartsTheLoginDialog() {
        Preference facebook = more.findPreference("facebookPref");
        assertEquals("Tap to sign in", facebook.getSummary().toString());

        // The login runs in a WebDialog, and while it loads the entry's summary changes from the
        // sign-in prompt.
        click("facebookPref");
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);

        assertEquals("Loading…", facebook.getSummary().toString());
    }

    @Test
    public void theMoreAppsPagerFillsFromTheFeedAndAnAppOpensItsUrl() {
        final ViewPager pager = (ViewPager) more.findViewById(R.id.pager);
        // The pager becomes visible, along with its circle indicator, once the apps feed has
        // loaded.
        AppHost.waitFor(() -> pager.getVisibility() == View.VISIBLE && pager.getChildCount() > 0);
        assertEquals(View.VISIBLE, more.findViewById(R.id.circleIndicator).getVisibility());
        // Page 0 is a grid of the feed's two apps. A cell's only text is the app name, and
        // clicking an app opens its URL.
        GridView apps = (GridView) pager.getChildAt(0);
        assertEquals(2, apps.getAdapter().getCount());
        assertEquals("[News Clips]", AppHost.texts(apps.getAdapter().getView(0, null, apps)).toString());

        apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 1);
        assertEquals("http://localhost:8765/apps/show-guide.html", shadowOf(more).getNextStartedActivity().getDataString());
    }

    @Test
    public void aSignOutAfterTheFacebookEntryWasRemovedLeavesTheScreenUp() {
        // Stores a signed-in session, then removes the Facebook package so the second settings
        // screen drops its entry.
        FacebookClient facebook = SocialFactory.getInstance().getFacebookClient();
        facebook.setAccessToken("token");
        FacebookUtils.saveCredentials(more, facebook);
        // without the Facebook app the entry is removed when the screen shows
        shadowOf(more.getPackageManager()).deletePackage("com.facebook.katana");
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        SettingsActivity withoutFacebook = AppHost.startTab(tabs, SettingsActivity.class);
        assertNull(withoutFacebook.findPreference("facebookPref"));

        // Signing out from the screen without the entry leaves the first, still open screen back
        // at its sign-in summary.
        facebook.doLogout(withoutFacebook, null);

        assertEquals("Tap to sign in", more.findPreference("facebookPref").getSummary().toString());
    }
}
