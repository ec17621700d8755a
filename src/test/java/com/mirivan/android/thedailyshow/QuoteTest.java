/*
 * Exercises the quote tab: opening it as a child of MainTabActivity with an accelerometer present,
 * moving to the next quote with the tab's refresh button or a shake, playing the quote's clip, and
 * sharing the clip or the quote text. A final parser-level check uses FeedRulesTest.parse with
 * QuoteXmlHandler to show that a quote lacking a video or a valid date is dropped. The tabs field
 * is set by openQuote, because the refresh button is found in the parent tab activity, not in the
 * quote activity.
 */
package com.mirivan.android.thedailyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.FeedRulesTest;
import com.mirivan.android.thedailyshow.content.quote.QuoteXmlHandler;
import com.mirivan.android.thedailyshow.content.quote.bo.Quote;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class QuoteTest {

    @Rule
    public final AppHost host = new AppHost();

    private MainTabActivity tabs;

    /**
     * Selects the quote tab first, then builds QuoteActivity with tabs as its parent, as the tab
     * host would.
     */
    private QuoteActivity openQuote() {
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tabs.getTabHost().setCurrentTabByTag(MainTabActivity.TAB_QUOTE);
        ActivityController<QuoteActivity> controller = Robolectric.buildActivity(QuoteActivity.class,
            new Intent(tabs, QuoteActivity.class));
        // The parent is set before setup, so the activity is a child of tabs from its first
        // lifecycle call.
        shadowOf(controller.get()).setParent(tabs);
        // the device has an accelerometer
        shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE))
            .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The accelerometer is added before setup, so it is present when the activity starts and
        // can listen for shakes. The first quote text is awaited before returning.
        final QuoteActivity quote = controller.setup().get();
        waitForQuote(quote, "\"The news is what happens while you are making other plans.\"");
        return quote;
    }

    private static void waitForQuote(final QuoteActivity quote, final String body) {
        // Compares the whole text of the quote view, quotation marks included.
        AppHost.waitFor(() -> body.equals(((TextView) quote.findViewById(R.id.quote)).getText().toString()));
    }

    @Test
    public void showsAQuoteAndTheRefreshButtonAndAShakeShowTheNextOnes() {
        QuoteActivity quote = openQuote();
        assertEquals("The host said on May 03, 2011", ((TextView) quote.findViewById(R.id.info)).getText().toString());
        // the resized thumbnail can't be had here, so the placeholder shows
        assertNull(((android.widget.ImageView) quote.findViewById(R.id.bigThambnail)).getDrawable());

        // The refresh button belongs to the parent tab activity's layout, which is why tabs is
        // kept in a field.
        tabs.findViewById(R.id.refreshQuoteButton).performClick();
        waitForQuote(quote, "\"Forecasts are opinions with maps.\"");

        SensorManager sensors = (SensorManager) quote.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // An acceleration of 25 on one axis, with the other two at zero, is enough to count as a
        // shake and moves to the third quote.
        shadowSensors.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(accelerometer, new float[] { 25, 0, 0 }).build());
        waitForQuote(quote, "\"Every book is a long interview.\"");
    }

    @Test
    public void playStartsThePlayerWithTheQuotesClip() {
        QuoteActivity quote = openQuote();

        quote.findViewById(R.id.btnPlay).performClick();

        Intent player = shadowOf(quote).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets its clip through the content provider's playlist, which must hold
        // exactly the quote's one video.
        ContentProvider.get(quote).getPlaylist(list -> {
            assertEquals(1, list.size());
            assertEquals("http://localhost:8765/videos/clip.mp4", list.get(0).getMediaGroup().getContent());
        });
    }

    @Test
    public void shareSharesTheClipAndTheMenuSharesTheQuote() throws Exception {
        QuoteActivity quote = openQuote();
        // A sending app is installed so that the share chooser has an entry at index 0 to click.
        AppHost.installSendApp(quote);

        // the chooser opens once the link is shortened off the UI thread
        quote.findViewById(R.id.btnShare).performClick();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        final AlertDialog clipChooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(clipChooser).clickOnItem(0);
        Intent clip = shadowOf(quote).getNextStartedActivity();
        assertEquals("Clip: Opening headlines", clip.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(quote).clickMenuItem(R.id.shareQuote);
        // The second chooser is told apart from the first by identity, because both are alert
        // dialogs.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != clipChooser);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent text = shadowOf(quote).getNextStartedActivity();
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("\"The news is what happens while you are making other plans.\" (The host)"));
    }

    @Test
    public void aQuoteWithoutAVideoOrADateIsDropped() throws Exception {
        // A minimal video element that QuoteXmlHandler accepts. Of the three quotes, the second
        // has no video and the third has a day that does not exist in its month, so only "kept"
        // remains.
        String video = "<video><id>v</id><title>t</title><link>l</link><limelight_url>u</limelight_url></video>";
        @SuppressWarnings("unchecked")
        List<Quote> quotes = (List<Quote>) FeedRulesTest.parse("<quotes>"
            + "<quote><id>kept</id><body>b</body><date>2011-05-03</date>" + video + "</quote>"
            + "<quote><id>no video</id><body>b</body><date>2011-05-03</date></quote>"
            + "<quote><id>no date</id><body>b</body><date>2011-02-30</date>" + video + "</quote>"
            + "</quotes>", new QuoteXmlHandler());

        assertEquals(1, quotes.size());
        assertEquals("kept", quotes.get(0).getId());
    }
}
