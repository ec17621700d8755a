package com.mirivan.android.thedailyshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.VideoView;

import feedserver.FeedServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (mvn -q test -Dtest=Start): does the host's part under Robolectric. It serves
 * stubs/content through the feed stand-in, launches SplashVideoActivity, lets its video end and
 * its settings feed load, follows it into MainTabActivity and its Home tab, and prints the texts
 * of each screen and writes a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The server is stopped in finally so a failing wait does not leave the port bound for the
     * next run.
     */
    @Test
    public void start() throws IOException {
        FeedServer server = FeedServer.start(new File("stubs/content"), FeedServer.PORT);
        try {
            final SplashVideoActivity splash = Robolectric.buildActivity(SplashVideoActivity.class).setup().get();
            show("splash", splash);
            // Completion is fired by hand because no video plays here. The listener is passed null
            // for the player.
            shadowOf((VideoView) splash.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
            AppHost.waitFor(() -> splash.isFinishing());

            // The intent the splash started once it finished decides how the tabs are built.
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
            final HomeActivity home = AppHost.startTab(tabs, HomeActivity.class);
            // More than four texts on the Home screen are taken as the sign that its content has
            // arrived.
            AppHost.waitFor(() -> AppHost.texts(home.getWindow().getDecorView()).size() > 4);
            show("tabs", tabs);
            show("home", home);
        } finally {
            server.stop();
        }
    }

    private static void show(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + AppHost.texts(root));
        // The window is never attached, so it is measured and laid out at a fixed 480 x 800 before
        // drawing, matching the bitmap's size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The mkdirs result is ignored, since the folder may already exist.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
