/*
 * Exercises ShareUtils on a plain Robolectric activity. share() must list the installed text-send
 * apps in a dialog. Picking a plain app forwards the subject and text in an ACTION_SEND intent,
 * while picking the Facebook package opens FacebookShareActivity with the status text instead.
 * showStatus chooses the Facebook or Twitter status screen from the message type. The tests read
 * what a screen shows by walking its view tree.
 */
package com.mirivan.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mirivan.android.social.builder.ShareIntent;
import com.mirivan.android.social.common.ShareMessage;
import com.mirivan.android.social.common.StatusMessage;
import com.mirivan.android.social.facebook.FacebookShareActivity;
import com.mirivan.android.social.facebook.FacebookStatusActivity;
import com.mirivan.android.social.twitter.TwitterStatusActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    private Activity activity;

    /** Installs an app with one activity that takes text ACTION_SEND, as the host would. */
    private void installSendApp(String packageName, String activityName) throws Exception {
        // Registers an installed package, adds one of its activities, and gives that activity a
        // default-category ACTION_SEND filter for text/plain. This way the package manager finds
        // it for a text share intent.
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packageManager.installPackage(info);
        ComponentName component = new ComponentName(packageName, activityName);
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packageManager.addIntentFilterForActivity(component, filter);
    }

    private static ShareMessage message() {
        ShareMessage message = new ShareMessage();
        message.setExtraSubject("A clip");
        message.setExtraText("Watch it: http://example.com/clip");
        message.setStatus("Watching a clip http://example.com/clip");
        return message;
    }

    /**
     * Collects text depth-first, checking each parent before its children. EditText and Button
     * extend TextView, so field contents and button labels are included, empty texts too.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    @Before
    public void setUp() throws Exception {
        // A new activity for each test. The two send apps are installed into its package manager
        // before any test runs.
        activity = Robolectric.setupActivity(Activity.class);
        installSendApp("org.example.mail", "org.example.mail.Compose");
        // The second package carries the Facebook app's package name, which is what the Facebook
        // entry tests rely on.
        installSendApp("com.facebook.katana", "com.facebook.katana.Share");
    }

    @Test
    public void theChooserListsTheSendAppsAndAPlainAppGetsTheSubjectAndText() throws Exception {
        // Shows the chooser as an AlertDialog list; the latest one shown is the one read below.
        ShareUtils.share(activity, message(), android.R.string.ok);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        ListAdapter adapter = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // Both installed send apps are listed, and nothing more.
        assertEquals(2, adapter.getCount());
        // The order of the two entries isn't fixed, so the test looks up the mail package's index
        // instead of assuming 0.
        int mail = ((ShareIntent) adapter.getItem(0)).getComponent().getPackageName().equals("org.example.mail") ? 0 : 1;

        dialog.clickOnItem(mail);

        // The intent must go to the mail app's own compose activity, with the message's subject
        // and text as extras.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("org.example.mail.Compose", started.getComponent().getClassName());
        assertEquals("A clip", started.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Watch it: http://example.com/clip", started.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theFacebookEntryOpensTheInAppPostingScreenWithTheStatus() throws Exception {
        ShareUtils.share(activity, message(), android.R.string.ok);
        ListAdapter adapter = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // The index of whichever entry is not the mail package.
        int facebook = ((ShareIntent) adapter.getItem(0)).getComponent().getPackageName().equals("org.example.mail") ? 1 : 0;

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(facebook);

        Intent started = shadowOf(activity).getNextStartedActivity();
        // Choosing the Facebook package starts the in-app FacebookShareActivity, not the package's
        // own activity.
        assertEquals(FacebookShareActivity.class.getName(), started.getComponent().getClassName());
        // Created with the intent that was actually started, so whatever the intent carries
        // reaches the posting screen.
        Activity posting = Robolectric.buildActivity(FacebookShareActivity.class, started).setup().get();
        List<String> texts = texts(posting.getWindow().getDecorView());
        // The posting screen shows the message's status text, not its extra text.
        assertTrue(texts.contains("Watching a clip http://example.com/clip"));
    }

    @Test
    public void showStatusOpensTheFacebookOrTwitterStatusScreen() {
        StatusMessage status = new StatusMessage();
        status.setId("42");
        status.setStatus("A status to answer");
        status.setUserName("someone");
        // The type string decides which status screen starts.
        status.setType("facebook");
        ShareUtils.showStatus(activity, status);
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookStatusActivity.class.getName(), facebook.getComponent().getClassName());

        // Reuses the same message with only the type changed, so the type alone decides the
        // target.
        status.setType("twitter");
        ShareUtils.showStatus(activity, status);
        Intent twitter = shadowOf(activity).getNextStartedActivity();
        assertEquals(TwitterStatusActivity.class.getName(), twitter.getComponent().getClassName());

        // Opens the Twitter screen from the started intent. It must show the status, the user name
        // and a Retweet label.
        Activity screen = Robolectric.buildActivity(TwitterStatusActivity.class, twitter).setup().get();
        List<String> texts = texts(screen.getWindow().getDecorView());
        assertTrue(texts.contains("A status to answer"));
        assertTrue(texts.contains("someone"));
        assertTrue(texts.contains("Retweet"));
    }
}
