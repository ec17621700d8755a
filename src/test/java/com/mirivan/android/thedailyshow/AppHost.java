package com.mirivan.android.thedailyshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import feedserver.FeedServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Does the host's part for the app under Robolectric: serves a copy of the sample content through
 * the feed stand-in, runs the main looper while background loads finish, and starts a tab's
 * activity inside MainTabActivity.
 */
public class AppHost extends ExternalResource {

    public File content;

    public FeedServer server;

    @Override
    protected void before() throws IOException {
        // A fresh copy for each test, so serve() edits never reach stubs/content.
        content = Files.createTempDirectory("content").toFile();
        // Resolved against the working directory of the test run.
        Path source = new File("stubs/content").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk lists a folder before its contents, so each directory exists before files
            // are copied into it.
            for (Path path : (Iterable<Path>) files::iterator) {
                Path target = content.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
        server = FeedServer.start(content, FeedServer.PORT);
    }

    /** Replaces a file of the served content. */
    public void serve(String path, String text) throws IOException {
        // Creates or overwrites the file. Its folder must already exist.
        Files.write(new File(content, path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long until = System.currentTimeMillis() + 10000;
        // The looper is idled and the condition checked at least once, even if the deadline has
        // already passed.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < until);
        throw new AssertionError("timed out waiting");
    }

    /** Starts a tab's activity with MainTabActivity as its parent, as the tab host does. */
    public static <T extends Activity> T startTab(MainTabActivity tabs, Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, new Intent(tabs, type));
        // The parent is set before setup(), so the activity has it from onCreate on.
        shadowOf(controller.get()).setParent(tabs);
        return controller.setup().get();
    }

    /** Installs an app that takes text ACTION_SEND, as the host would. */
    public static void installSendApp(Context context) throws Exception {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        PackageInfo mail = new PackageInfo();
        mail.packageName = "org.example.mail";
        packages.installPackage(mail);
        ComponentName compose = new ComponentName("org.example.mail", "org.example.mail.Compose");
        packages.addActivityIfNotPresent(compose);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(compose, filter);
    }

    /** The texts a screen shows, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        // A hidden view and everything under it are skipped, and empty texts are left out.
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
