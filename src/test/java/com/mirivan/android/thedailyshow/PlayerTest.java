/*
 * Runs VideoPlayerActivity against ShadowMediaPlayer. It covers resolving and playing a clip, the
 * end screen's countdown to the next clip or to closing, replay, a clip that cannot be resolved,
 * the duration text, and a clip picked during the countdown. play puts the clips in the
 * ContentProvider's playlist and starts the player with a position extra. The player then resolves
 * the clip's URL off the UI thread and sets it on the VideoView. prepare acts as the device: it
 * prepares a MediaPlayer on that URI and hands it to the view's prepared listener. closeThePlayer
 * tears down whatever play built.
 */
package com.mirivan.android.thedailyshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.MediaGroup;
import com.mirivan.android.thedailyshow.video.PlayListGallery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Every clip in these tests uses this URL except the missing one, so registering it once
     * covers them.
     */
    private static final String CLIP = "http://localhost:8765/videos/clip.mp4";

    @Rule
    public final AppHost host = new AppHost();

    private ActivityController<VideoPlayerActivity> controller;

    @Before
    public void registerTheClip() {
        // the device plays the served clip: ten seconds long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void closeThePlayer() {
        // controller is null when a test never called play, such as the duration test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The description becomes "About" plus the title, and the link is built from the title.
     * content is the media URL the player resolves.
     */
    private static Item clip(String title, String content) {
        Item item = new Item();
        item.setTitle(title);
        item.setDescription("About " + title);
        item.setLink("http://localhost:8765/clips/" + title + ".html");
        MediaGroup group = new MediaGroup();
        group.setContent(content);
        item.setMediaGroup(group);
        return item;
    }

    /** Starts the player as startVideoPlayer does and waits until it has a clip's URL to play. */
    private VideoPlayerActivity play(List<Item> clips, int position) {
        // The player reads its clips from the shared provider and its index from the intent, so
        // the playlist is set before the activity is built.
        ContentProvider.get(RuntimeEnvironment.getApplication()).setPlaylist(clips);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        intent.putExtra(VideoPlayerActivity.VIDEO_POSITION, position);
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * The player is expected to start the MediaPlayer it is handed, which the isPlaying check
     * confirms.
     */
    private static void prepare(VideoView video) throws Exception {
        MediaPlayer device = new MediaPlayer();
        device.setDataSource(shadowOf(video).getVideoURIString());
        device.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(device);
        assertTrue(device.isPlaying());
    }

    private static String text(VideoPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheResolvedClipThenCountsDownToTheNextAndReplays() throws Exception {
        List<Item> clips = new ArrayList<Item>();
        clips.add(clip("first", CLIP));
        clips.add(clip("second", CLIP));
        final VideoPlayerActivity player = play(clips, 0);
        final VideoView video = (VideoView) player.findViewById(R.id.video);

        // the info overlay shows while the URL resolves on a background thread
        assertEquals(View.VISIBLE, player.findViewById(R.id.info).getVisibility());
        assertEquals("first", text(player, R.id.info_title));
        assertEquals("About first", text(player, R.id.info_description));
        // Waits until the background resolution has set the clip's URL on the view.
        AppHost.waitFor(() -> CLIP.equals(shadowOf(video).getVideoURIString()));
        prepare(video);
        // Once the video is prepared, the info overlay hides.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.info).getVisibility());

        // Completing clip 1 of 2 shows the end screen with a 5-second countdown. Six seconds of
        // looper time run it out, and the second clip's info loads.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, player.findViewById(R.id.end).getVisibility());
        assertEquals("Video 1 of 2", text(player, R.id.end_video_index));
        assertEquals("Your next video will begin in 5 seconds", text(player, R.id.end_countdown));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("second", text(player, R.id.info_title));

        // After the second and last clip, replay hides the end screen and seeks to 0. The
        // countdown is dropped, so six more seconds do not close the player.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        player.findViewById(R.id.end_replay).performClick();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.end).getVisibility());
        assertEquals(0, video.getCurrentPosition());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(!player.isFinishing());
    }

    @Test
    public void theEndOfTheListClosesThePlayer() throws Exception {
        List<Item> clips = new ArrayList<Item>();
        clips.add(clip("only", CLIP));
        final VideoPlayerActivity player = play(clips, 0);
        final VideoView video = (VideoView) player.findViewById(R.id.video);
        AppHost.waitFor(() -> CLIP.equals(shadowOf(video).getVideoURIString()));

        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // With no next clip, the countdown closes the player instead of loading one.
        assertEquals("Player will close in 5 seconds", text(player, R.id.end_countdown));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        assertTrue(player.isFinishing());
    }

    @Test
    public void aClipWhoseUrlCantBeResolvedIsReportedAndClosesThePlayer() {
        List<Item> clips = new ArrayList<Item>();
        clips.add(clip("gone", "http://localhost:8765/videos/missing.mp4"));
        final VideoPlayerActivity player = play(clips, 0);

        // The missing URL cannot be resolved, so the player shows a toast and finishes.
        AppHost.waitFor(() -> player.isFinishing());
        assertEquals("This clip can't be played.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDurationTextIsMinutesAndSeconds() {
        // 95000 ms is 95 seconds, which is 1 minute and 35 seconds. Seconds are padded to two
        // digits, so 7000 gives 0:07.
        assertEquals("1:35", VideoPlayerActivity.getDurationText(95000));
        assertEquals("0:07", VideoPlayerActivity.getDurationText(7000));
    }

    @Test
    public void aClipPickedDuringTheCountdownIsNotSkipped() throws Exception {
        List<Item> clips = new ArrayList<Item>();
        clips.add(clip("first", CLIP));
        clips.add(clip("second", CLIP));
        final VideoPlayerActivity player = play(clips, 0);
        final VideoView video = (VideoView) player.findViewById(R.id.video);
        AppHost.waitFor(() -> CLIP.equals(shadowOf(video).getVideoURIString()));
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        PlayListGallery more = (PlayListGallery) player.findViewById(R.id.more_gallery);
        // Picking clip 1 during the countdown plays it. Six seconds later the title is still
        // second and the player is open, so the countdown did not move past it.
        more.getOnItemClickListener().onItemClick(more, null, 1, 1);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        assertEquals("second", text(player, R.id.info_title));
        assertTrue(!player.isFinishing());
    }
}
