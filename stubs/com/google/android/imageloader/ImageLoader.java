/*
 * Stand-in for the outside image loader library the app was built with, which no registry
 * serves: downloads on a background thread (through the app's own
 * com.mirivan.android.common.util.ImageLoader.loadFromUrl), keeps the bitmaps in memory and sets
 * them or calls back on the main thread. Only the members the app calls.
 */
package com.google.android.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {

    /** OK: the image was in memory and is set; LOADING: it comes later; ERROR: its load failed. */
    public enum BindResult {
        OK, LOADING, ERROR
    }

    public interface Callback {
        void onImageLoaded(ImageView view, String url);

        void onImageError(ImageView view, String url, Throwable error);
    }

    public interface ImageCallback {
        void send(String url, Bitmap bitmap, ImageError error);

        boolean unwanted();
    }

    public static class ImageError extends Exception {
        public ImageError(String url) {
            super("image could not be loaded: " + url);
        }
    }

    private static ImageLoader instance;

    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    private final Set<String> failed = Collections.synchronizedSet(new HashSet<String>());

    /** The url each view was bound to last; a late image for an older url is not set. */
    private final Map<ImageView, String> bindings = new WeakHashMap<ImageView, String>();

    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader get(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public BindResult bind(final ImageView view, final String url, final Callback callback) {
        bindings.put(view, url);
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            if (callback != null) {
                callback.onImageLoaded(view, url);
            }
            return BindResult.OK;
        }
        if (failed.contains(url)) {
            if (callback != null) {
                callback.onImageError(view, url, new ImageError(url));
            }
            return BindResult.ERROR;
        }
        load(url, new Runnable() {
            public void run() {
                if (!url.equals(bindings.get(view))) {
                    return;
                }
                Bitmap loaded = cache.get(url);
                if (loaded != null) {
                    view.setImageBitmap(loaded);
                    if (callback != null) {
                        callback.onImageLoaded(view, url);
                    }
                } else if (callback != null) {
                    callback.onImageError(view, url, new ImageError(url));
                }
            }
        });
        return BindResult.LOADING;
    }

    /**
     * Sets a cached image at once; otherwise loads it and asks the adapter to draw its rows again.
     */
    public BindResult bind(final BaseAdapter adapter, ImageView view, String url) {
        bindings.put(view, url);
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return BindResult.OK;
        }
        if (failed.contains(url)) {
            return BindResult.ERROR;
        }
        load(url, new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        return BindResult.LOADING;
    }

    public void preload(String url) {
        if (!cache.containsKey(url)) {
            load(url, null);
        }
    }

    public BindResult preload(final String url, final ImageCallback callback) {
        if (cache.containsKey(url)) {
            return BindResult.OK;
        }
        load(url, callback == null ? null : new Runnable() {
            public void run() {
                if (!callback.unwanted()) {
                    Bitmap bitmap = cache.get(url);
                    callback.send(url, bitmap, bitmap == null ? new ImageError(url) : null);
                }
            }
        });
        return BindResult.LOADING;
    }

    private void load(final String url, final Runnable onMainThread) {
        executor.execute(new Runnable() {
            public void run() {
                Bitmap bitmap = com.mirivan.android.common.util.ImageLoader.loadFromUrl(url, false);
                if (bitmap != null) {
                    cache.put(url, bitmap);
                    failed.remove(url);
                } else {
                    failed.add(url);
                }
                if (onMainThread != null) {
                    mainHandler.post(onMainThread);
                }
            }
        });
    }
}
