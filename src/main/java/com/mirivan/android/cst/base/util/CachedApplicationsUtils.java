/*
 * Keeps an on-disk cache of a remote XML feed and its images, refreshed on one background thread
 * and rotated among three sibling store folders. startUpdate uses a shared running flag to refuse
 * overlapping runs, then hands a CacheUpdateTask to a single-thread executor. The task downloads
 * and parses the feed, saves the platform and ticker images and the raw XML into a "-start"
 * folder, renames that folder into its store slot and deletes an older slot. Readers call
 * getCachedApplicationsFolderPath to find the newest finished slot. A run that fails on I/O or
 * parsing deletes its partial folder, so the earlier cache stays in use.
 */
package com.mirivan.android.cst.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.mirivan.android.common.util.ConnectivityUtils;
import com.mirivan.android.common.util.ImageLoader;
import com.mirivan.android.cst.base.bo.Application;
import com.mirivan.android.cst.base.bo.Feed;
import com.mirivan.android.cst.base.bo.Platform;
import com.mirivan.android.cst.base.bo.TickerBar;
import com.mirivan.android.cst.base.bo.TickerData;
import com.mirivan.android.cst.base.bo.provider.FeedContentParser;
import com.mirivan.android.cst.base.view.TickerRestoreManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CachedApplicationsUtils {

    /**
     * Suffix for a folder still being filled. It becomes a plain store name only after its files
     * are written, so readers do not pick up a half-built slot.
     */
    private static final String START = "-start";

    private static final String STORE1 = "store1";

    private static final String STORE2 = "store2";

    private static final String STORE3 = "store3";

    private static final String STORE3_START = STORE3 + START;

    private static final String STORE1_START = STORE1 + START;

    private static final String STORE2_START = STORE2 + START;

    public static final String STORED_REMOTE_FEED_FILE_NAME_XML = "remote_feed.xml";

    public static final String SEPARATOR = File.separator;

    private static final String STORE3_DIRECTORY = SEPARATOR + STORE3;

    private static final String STORE2_DIRECTORY = SEPARATOR + STORE2;

    private static final String STORE1_DIRECTORY = SEPARATOR + STORE1;

    private static final String LOG_TAG = CachedApplicationsUtils.class.getSimpleName();

    private static CachedApplicationsUtils sInstance = null;

    /**
     * A single worker runs queued tasks one after another.
     */
    private static Executor sCacheUpdateTasksExecutor = Executors.newSingleThreadExecutor();

    /**
     * Static and volatile, so every instance shares it. startUpdate sets it and the worker thread
     * clears it in the task's finally block.
     */
    private volatile static boolean sUpdateIsRunning = false;

    private final String mAppFilesFolderPath;

    private CachedApplicationsUtils(String filesFolderPath) {
        mAppFilesFolderPath = filesFolderPath;
    }

    /**
     * The first folder path wins. Later calls return the existing instance whatever path they
     * pass, until clear.
     */
    public synchronized static CachedApplicationsUtils getInstance(String pFilesFolderPath) {
        if (sInstance == null) {
            sInstance = new CachedApplicationsUtils(pFilesFolderPath);
        }
        return sInstance;
    }

    /**
     * Only drops the reference. A task already running or queued goes on with the folder path it
     * captured.
     */
    public static void clear() {
        sInstance = null;
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete removes only
     * empty directories. Failures are logged, not thrown, so the remaining entries are still
     * tried.
     */
    public static void deleteFileOrFolder(File pFileOrFolder) {
        String fullPath = pFileOrFolder.getAbsolutePath();
        Log.d(LOG_TAG, "starting deletion of the file " + fullPath);
        if (pFileOrFolder.isDirectory()) {
            Log.d(LOG_TAG, "file is a directory");
            // list returns null on an I/O error; then the loop is skipped and the directory delete
            // below fails and is logged.
            String[] fileList = pFileOrFolder.list();
            if (fileList != null) {
                for (String fileName : fileList) {
                    deleteFileOrFolder(new File(fullPath + SEPARATOR + fileName));
                }
            }
            if (pFileOrFolder.delete()) {
                Log.d(LOG_TAG, "folder " + fullPath + " removed successfuly");
            } else {
                Log.d(LOG_TAG, "deletion of folder " + fullPath + " failed");
            }
        } else if (pFileOrFolder.delete()) {
            Log.d(LOG_TAG, "file " + fullPath + " was deleted successfuly");
        } else {
            Log.d(LOG_TAG, "deletino of the file " + fullPath + " was failed");
        }
    }

    /**
     * Returns the newest finished slot in the rotation, or null when no slot exists. Examples:
     * {store1} gives store1, {store1, store2} gives store2, {store2, store3} gives store3,
     * {store1, store3} gives store1.
     */
    public String getCachedApplicationsFolderPath() {
        String resultPath = null;

        String baseDir = mAppFilesFolderPath;

        File store1Directory = new File(baseDir + STORE1_DIRECTORY);
        if (store1Directory.exists()) {
            File store2Directory = new File(baseDir + STORE2_DIRECTORY);
            if (store2Directory.exists()) {
                File store3Directory = new File(baseDir + STORE3_DIRECTORY);
                if (store3Directory.exists()) {
                    resultPath = store3Directory.getAbsolutePath();
                } else {
                    resultPath = store2Directory.getAbsolutePath();
                }
            } else {
                resultPath = store1Directory.getAbsolutePath();
            }
        } else {
            // Without store1, only store3 is reported; store2 alone yields null.
            File store3Directory = new File(baseDir + STORE3_DIRECTORY);
            if (store3Directory.exists()) {
                resultPath = store3Directory.getAbsolutePath();
            }
        }

        return resultPath;
    }

    /**
     * Returns true only when a task was queued. A null context queues without a connectivity
     * check; otherwise an offline device is refused.
     */
    public synchronized boolean startUpdate(Context pContext, String pFeedUrl) {

        boolean result = false;

        if (getUpdateIsRunning()) {
            Log.d(LOG_TAG, "Update task not started: already running...");
        } else {
            if ((pContext == null) || ConnectivityUtils.isOnline(pContext)) {
                // The flag is set before execute, so a second call that arrives before the worker
                // starts is already refused.
                setUpdateIsRunning(true);
                sCacheUpdateTasksExecutor.execute(new CacheUpdateTask(pFeedUrl, mAppFilesFolderPath));
                result = true;
            } else {
                Log.d(LOG_TAG, "Update task not started: device not connected to Internet.");
            }
        }

        return result;
    }

    private synchronized void setUpdateIsRunning(boolean pUpdateIsRunning) {
        sUpdateIsRunning = pUpdateIsRunning;
    }

    private synchronized boolean getUpdateIsRunning() {
        return sUpdateIsRunning;
    }

    /**
     * Inner class, so it clears the outer static flag when done. It keeps its own copy of the
     * folder path given at creation.
     */
    private class CacheUpdateTask implements Runnable {

        /**
         * Edge length in pixels for the square platform images; ticker images keep their loaded
         * size.
         */
        private static final int IMAGE_SIZE = 120;
        private static final int FEED_TIMEOUT_MILLIS = 15000;

        private final String mFeedUrl;

        private final String LOG_TAG = CacheUpdateTask.class.getSimpleName();

        private final String mAppFilesFolderPath;

        public CacheUpdateTask(String pFeedUrl, String pAppFilesFolderPath) {
            this.mFeedUrl = pFeedUrl;
            this.mAppFilesFolderPath = pAppFilesFolderPath;
        }

        public void run() {
            // Declared outside the try so the catch blocks can delete a partly filled folder.
            File tempFolder = null;
            try {

                // The whole feed is held as bytes so it can be parsed and also written to disk
                // unchanged.
                byte[] feedContentByteArray = getFeedContentByUrl(mFeedUrl);
                // The bytes are decoded as UTF-8 and the parser reads characters from this reader.
                Reader feedContentReader = new InputStreamReader(new ByteArrayInputStream(
                    feedContentByteArray), "UTF-8");
                Feed feed = getFeed(feedContentReader);
                tempFolder = getTemporaryFolderToStoreApplications(mAppFilesFolderPath);
                // mkdirs returns false if the folder already exists. The result is only logged and
                // the update goes on, overwriting files of the same name.
                boolean folderCreationResult = tempFolder.mkdirs();
                Log.d(LOG_TAG, "Creation of temporary folder for feed cache: path = "
                                + tempFolder.getAbsolutePath() + ", isNewlyCreated = "
                                + folderCreationResult);
                // Images are saved first, and a failed image throws, so the XML is not stored
                // beside an incomplete image set.
                storeImagesForFeed(feed, tempFolder);
                storeFeedContent(feedContentByteArray, new File(tempFolder,
                    STORED_REMOTE_FEED_FILE_NAME_XML));
                // The rename is the commit step; until it happens, readers still resolve the
                // previous slot.
                moveFoldersAfterCacheUpdate(mAppFilesFolderPath, tempFolder);

                // Reached only on success; an IOException or XmlPullParserException skips the
                // refresh.
                TickerRestoreManager.getInstance().refresh();
            } catch (IOException e) {
                e.printStackTrace();
                if (tempFolder != null && tempFolder.exists()) {
                    deleteFileOrFolder(tempFolder);
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                if (tempFolder != null && tempFolder.exists()) {
                    deleteFileOrFolder(tempFolder);
                }
            } finally {
                // Cleared whatever the outcome, so a later startUpdate can run.
                setUpdateIsRunning(false);
                Log.d(LOG_TAG, "Task finished");
            }

        }

        private byte[] getFeedContentByUrl(String pFeedUrl) throws IOException {

            Log.d(LOG_TAG, "Starting feed content retrieving from url: " + pFeedUrl);

            InputStream feedInputStream = null;

            try {

                URL feedUrl = new URL(pFeedUrl);
                Log.d(LOG_TAG, "Connecting...");
                // A stalled server ends the update instead of holding the single worker forever.
                URLConnection feedConnection = feedUrl.openConnection();
                feedConnection.setConnectTimeout(FEED_TIMEOUT_MILLIS);
                feedConnection.setReadTimeout(FEED_TIMEOUT_MILLIS);
                feedInputStream = feedConnection.getInputStream();

                Log.d(LOG_TAG, "Connected");

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // Reads in 2 KB chunks until end of stream and holds the full body in memory.
                byte[] buffer = new byte[2048];
                int readCnt = 0;
                while ((readCnt = feedInputStream.read(buffer, 0, buffer.length)) != -1) {
                    baos.write(buffer, 0, readCnt);
                }

                Log.d(LOG_TAG, "Feed content was retrieved from url = " + pFeedUrl + ", size = "
                               + baos.size());

                return baos.toByteArray();

            } finally {
                // Errors on close are ignored, so they cannot replace the returned bytes or an
                // earlier exception.
                if (feedInputStream != null) {
                    try {
                        feedInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

        }

        // Picks the next slot in the store1 -> store2 -> store3 -> store1 rotation.
        private File getTemporaryFolderToStoreApplications(String pBaseApplicationsDir) {

            // Without store1 the result is store1-start. With store1 but no store2 it is
            // store2-start. With store1 and store2 but no store3 it is store3-start. With all
            // three it is store1-start. Example: slots {store1, store3} yield store2-start.
            File result = null;

            File store1Directory = new File(pBaseApplicationsDir + STORE1_DIRECTORY);
            if (store1Directory.exists()) {
                File store2Directory = new File(pBaseApplicationsDir + STORE2_DIRECTORY);
                if (store2Directory.exists()) {
                    File store3Directory = new File(pBaseApplicationsDir + STORE3_DIRECTORY);
                    if (store3Directory.exists()) {
                        result = new File(pBaseApplicationsDir + SEPARATOR + STORE1_START);
                    } else {
                        result = new File(pBaseApplicationsDir + SEPARATOR + STORE3_START);
                    }
                } else {
                    result = new File(pBaseApplicationsDir + SEPARATOR + STORE2_START);
                }
            } else {
                result = new File(pBaseApplicationsDir + SEPARATOR + STORE1_START);
            }

            return result;
        }

        /**
         * Throws as soon as any image fails to load, which aborts the whole update. A null feed or
         * application list saves nothing and returns normally.
         */
        private void storeImagesForFeed(Feed pFeed, File pDestFolder) throws IOException {

            Log.d(LOG_TAG, "Storing of images from feed started");

            if (pFeed == null) {
                return;
            }

            List<Application> listApplication = pFeed.getListApplication();

            if (listApplication == null) {
                return;
            }

            String destinationFolderPath = pDestFolder.getAbsolutePath();

            for (Application app : listApplication) {

                List<Platform> platforms = app.getPlatforms();

                // Each platform image is scaled to IMAGE_SIZE square before saving.
                for (Platform platform : platforms) {

                    String imagePath = platform.getImage();

                    Log.d(LOG_TAG, "image url: " + imagePath);

                    if (!saveImageToFile(destinationFolderPath, imagePath, true)) {
                        Log.d(LOG_TAG, "bitmap is null");
                        throw new IOException("bitmap is null");
                    }

                }

            }

            TickerData ticker = pFeed.getTickerList();

            // Ticker images are optional and a null URL is skipped. A URL that fails to load
            // aborts the run just like a platform image.
            if (ticker != null) {

                if (ticker.getLeftButtonImageUrl() != null) {
                    if (!saveImageToFile(destinationFolderPath, ticker.getLeftButtonImageUrl(),
                        false)) {
                        Log.d(LOG_TAG, "bitmap is null");
                        throw new IOException("bitmap is null");
                    }
                }

                if (ticker.getRightButtonImageUrl() != null) {
                    if (!saveImageToFile(destinationFolderPath, ticker.getRightButtonImageUrl(),
                        false)) {
                        Log.d(LOG_TAG, "bitmap is null");
                        throw new IOException("bitmap is null");
                    }
                }

                TickerBar tickerBar = ticker.getTickerBar();

                if (tickerBar != null) {
                    if (tickerBar.getBackgroundImageUrl() != null) {
                        if (!saveImageToFile(destinationFolderPath,
                            tickerBar.getBackgroundImageUrl(), false)) {
                            Log.d(LOG_TAG, "bitmap is null");
                            throw new IOException("bitmap is null");
                        }
                    }
                }
            }

            Log.d(LOG_TAG, "Storing of images from feed finished");
        }

        /**
         * Returns false only when the image could not be loaded; write errors are thrown instead.
         */
        private boolean saveImageToFile(String pImageFolderPath, String pImageUrl,
                                        boolean pNeetToResize) throws IOException {
            boolean result = false;

            Bitmap bitmap = ImageLoader.loadFromUrl(pImageUrl);
            if (bitmap != null) {
                if (pNeetToResize) {
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, IMAGE_SIZE, IMAGE_SIZE,
                        true);
                    // The full-size source is freed right after scaling to limit peak memory while
                    // many images are processed; an image already at that size comes back as the
                    // same bitmap and is kept.
                    if (scaledBitmap != bitmap) {
                        bitmap.recycle();
                    }
                    System.gc();
                    bitmap = scaledBitmap;
                }
                if (bitmap != null) {
                    String imageName = ImageLoader.getImageNameFromUrl(pImageUrl);
                    Log.d(LOG_TAG, "file image : " + pImageFolderPath + SEPARATOR + imageName);
                    File storeFile = new File(pImageFolderPath, imageName);
                    OutputStream output = new FileOutputStream(storeFile);
                    try {
                        // Saved as PNG; the quality value 100 has no effect because PNG is
                        // lossless.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                        output.flush();
                    } finally {
                        output.close();
                    }
                    result = true;
                }
            }

            return result;
        }

        /**
         * Parsing finishes before the temporary folder is created, so malformed XML ends the run
         * without writing to disk.
         */
        private Feed getFeed(Reader pFeedContentReader) throws XmlPullParserException, IOException {
            Log.d(LOG_TAG, "Parsing the content of the feed");

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(pFeedContentReader);

            return new FeedContentParser().getFeed(parser);
        }

        private void storeFeedContent(byte[] pFeedContent, File pDestinationFile)
                                                                                 throws IOException {
            // Stores the exact downloaded bytes, so later readers parse the same content parsed
            // here.
            OutputStream output = new FileOutputStream(pDestinationFile);
            try {
                output.write(pFeedContent);
                output.flush();
            } finally {
                output.close();
            }
        }

        /**
         * Maps the temporary folder to its slot and to the slot to remove: store1-start becomes
         * store1 and deletes store2, store2-start becomes store2 and deletes store3, store3-start
         * becomes store3 and deletes store1. Example: {store1, store2} plus store3-start leaves
         * {store2, store3}, the new slot and the one before it.
         */
        private void moveFoldersAfterCacheUpdate(String pBaseAppDataDirPath, File pDestFolder) {

            File destinationFolder = null;
            File folderToRemove = null;

            String destinationFolderName = pDestFolder.getName();

            if (destinationFolderName.equals(STORE1_START)) {
                destinationFolder = new File(pBaseAppDataDirPath + STORE1_DIRECTORY);
                folderToRemove = new File(pBaseAppDataDirPath + STORE2_DIRECTORY);
            } else if (destinationFolderName.equals(STORE2_START)) {
                destinationFolder = new File(pBaseAppDataDirPath + STORE2_DIRECTORY);
                folderToRemove = new File(pBaseAppDataDirPath + STORE3_DIRECTORY);
            } else if (destinationFolderName.equals(STORE3_START)) {
                destinationFolder = new File(pBaseAppDataDirPath + STORE3_DIRECTORY);
                folderToRemove = new File(pBaseAppDataDirPath + STORE1_DIRECTORY);
            }

            Log.d(LOG_TAG, "Moving from " + pDestFolder.getAbsolutePath());
            Log.d(LOG_TAG, "Moving to " + destinationFolder.getAbsolutePath());

            // The rename result is only logged and does not stop the deletion below.
            boolean movingResult = pDestFolder.renameTo(destinationFolder);

            Log.d(LOG_TAG, "Was moved successfuly: " + movingResult);

            // Deleting only after the rename means a finished slot stays on disk while the folders
            // are switched.
            if (folderToRemove.exists()) {
                deleteFileOrFolder(folderToRemove);
            }
        }
    }

}
