/*
 * Caches decoded bitmaps under the toString() of an ILoadImage and loads them on the caller's
 * thread, through an AsyncTask, or on a two-thread pool, always applying background results on the
 * UI thread. Background loads first store a null entry under the key, so repeated requests show
 * the placeholder instead of starting a second load, and failed loads remove that entry so a later
 * request retries. Stored bitmaps are scaled to the target view's size when it is positive. Static
 * helpers decode from a file, a drawable name or a URL, and a separate map caches bitmaps by
 * resource id.
 */
package com.mirivan.android.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private static final String TAG = ImageLoader.class.getSimpleName();
	/**
	 * Caches bitmaps by resource id for loadFromResources(Context, Integer); clearCache leaves it
	 * untouched.
	 */
	private HashMap<Integer, Bitmap> resourceStorage = new HashMap<Integer, Bitmap>();
	/**
	 * Synchronized, since background loads store into it while the UI thread reads it.
	 */
	private final Map<String, Bitmap> storage = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Used to post thread-pool results back to the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Serves the useAsyncTask == false path; at most two such loads run at once and the rest
	 * queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(2);

	private static ImageLoader instance;
	private static final boolean DEFAULT_LOAD_SYNC = true;
	private static final boolean DEFAULT_LOAD_ASYNC_TASK = true;
	private static final boolean DEFAULT_LOAD_RESIZE_IMAGE = true;
	private static final int DEFAULT_RESIZE_IMAGE = -1;

	/**
	 * Created lazily on first call, so every caller shares one cache.
	 */
	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	private ImageLoader() {

		// for use singleton
	}

	public void load(final ImageView targetImageView,
			final ILoadImage loadImage) {
		loadSyncOrFromCache(targetImageView, loadImage);
	}

	public interface ILoadImage {

		public Bitmap load(Context context);
	}

	public void loadSyncOrFromCache(final ImageView targetImageView,
			final ILoadImage loadImage) {
		// A key counts as present even when its value is a null placeholder, which sends the call
		// to the cache branch.
		if (!this.storage.containsKey(loadImage.toString())) {
			Log.d(TAG, "load : " + loadImage.toString());
			// loading the image
			Bitmap result = loadImage.load(targetImageView.getContext());
			// Scaling happens only when the view has positive width and height; before layout they
			// are 0 and the bitmap is stored unscaled.
			store(loadImage, result, targetImageView.getWidth(), targetImageView
					.getHeight());
			// The stored bitmap is shown, since scaling recycles the decoded one.
			this.initImageView(loadImage.toString(), targetImageView,
					this.storage.get(loadImage.toString()));
		} else {
			// getting image from cache
			Log.d(TAG, "get from cache : " + loadImage.toString());
			Bitmap result = this.storage.get(loadImage.toString());
			// May be null while a background load for the same key is pending, which clears the
			// view.
			this.initImageView(loadImage.toString(), targetImageView, result);
		}
	}

	public void initImageView(String key, ImageView targetImageView,
			Bitmap imageBitmap) {
		targetImageView.setImageBitmap(imageBitmap);
	}

	public void loadASyncOrFromCache(final BaseAdapter adapter,
			final ImageView targetImageView, final Integer tempDrawableId,
			final String imagePath) {

		// Loads the URL on an AsyncTask, with the URL itself as the cache key through toString().
		this.loadASyncOrFromCache(adapter, targetImageView, tempDrawableId,
				new ILoadImage() {

					@Override
					public Bitmap load(Context context) {

						// try to load the image, if it fails return
						// null.
						return loadFromUrl(imagePath);
					}

					@Override
					public String toString() {
						return imagePath;
					}
				}, DEFAULT_LOAD_ASYNC_TASK);
	}

	public void loadASyncOrFromCache(final BaseAdapter adapter,
			final ImageView targetImageView, final Integer tempDrawableId,
			final ILoadImage loadImage, boolean useAsyncTask) {

		Bitmap loadedImage = null;
		if (!this.storage.containsKey(loadImage.toString())) {
			// The null placeholder marks the key as loading: a second call for it before the load
			// ends takes the else branch and only sets the temporary drawable.
			this.store(loadImage, null);

			Log.d(TAG, "load:" + loadImage.toString());
			if (tempDrawableId != null) {
				Log
						.d(TAG, "set temp:" + tempDrawableId + " "
								+ loadImage.toString());
				targetImageView.setImageResource(tempDrawableId);
			}

			if (useAsyncTask) {
				Log.d(TAG, "start asynck task");
				loadWithAsyncTaskAndCache(adapter, targetImageView, loadImage);
			} else {
				loadWithThreadAndCache(adapter, targetImageView, loadImage);
			}
		} else {
			// Null here means a load is still pending, or a load that returned null was stored.
			loadedImage = this.storage.get(loadImage.toString());
			if (loadedImage != null) {
				Log.d(TAG, "set image from cache " + loadImage.toString());
				this.initImageView(loadImage.toString(), targetImageView,
						loadedImage);
			} else if (tempDrawableId != null) {
				Log.d(TAG, "set image temp image " + loadImage.toString());
				targetImageView.setImageResource(tempDrawableId);
			}
		}
	}

	private void store(final ILoadImage loadImage, Bitmap bitmap, int width,
			int height) {
		this.store(loadImage.toString(), bitmap, width, height);
	}

	private void store(final ILoadImage loadImage, Bitmap bitmap) {
		this.store(loadImage.toString(), bitmap);
	}

	private void store(String key, Bitmap bitmap) {
		this.store(key, bitmap, DEFAULT_RESIZE_IMAGE, DEFAULT_RESIZE_IMAGE);
	}

	/**
	 * For example a 400x300 bitmap for a 100x100 view is scaled to exactly 100x100, ignoring
	 * aspect ratio, and the original is recycled; with -1 sizes or a null bitmap the value is
	 * stored as given.
	 */
	private void store(String key, Bitmap bitmap, int width, int height) {
		if (bitmap != null && width > 0 && height > 0) {
			Log.d(TAG, "need resize to " + width + " : " + height);
			Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, width,
					height, true);
			bitmap.recycle();
			System.gc();
			bitmap = resizeBitmap;
		}
		this.storage.put(key, bitmap);
	}

	private void loadWithAsyncTaskAndCache(final BaseAdapter adapter,
			final ImageView imageView, final ILoadImage loadImage) {
		// doInBackground runs off the UI thread and onPostExecute on it, so the view is only
		// touched after the load.
		AsyncTask<ILoadImage, Object, Bitmap> loadImageTasks =
			new AsyncTask<ILoadImage, Object, Bitmap>() {

				@Override
				protected Bitmap doInBackground(ILoadImage... params) {
					Bitmap result = null;
					if (params != null && params.length > 0) {
						ILoadImage loadImage = params[0];
						result = loadImage.load(imageView.getContext());
						String key = loadImage.toString();
						if (result == null) {
							// failed load images remove from store in order to retry every time or
							// show default image
							ImageLoader.this.storage.remove(key);
							Log.d(TAG + "after", "remove  " + key);
						} else {
							// On success this overwrites the null placeholder stored when the load
							// was started.
							ImageLoader.this.store(loadImage, result, imageView
									.getWidth(), imageView.getHeight());
							// scaling recycles the decoded bitmap, so the stored one is returned
							result = ImageLoader.this.storage.get(key);
						}
					}
					return result;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					applyResultAfterLoad(adapter, imageView, loadImage, result);
				}
			};
		loadImageTasks.execute(loadImage);
	}

	private void loadWithThreadAndCache(final BaseAdapter adapter,
			final ImageView imageView, final ILoadImage loadImage) {
		// Same steps as the AsyncTask path, but on the shared pool.
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				Bitmap result = loadImage.load(imageView.getContext());
				String key = loadImage.toString();
				if (result == null) {
					// failed load images remove from store in order to retry every time
					ImageLoader.this.storage.remove(key);
					Log.d(TAG + "after", "remove  " + key);
				} else {
					ImageLoader.this.store(loadImage, result, imageView
							.getWidth(), imageView.getHeight());
					result = ImageLoader.this.storage.get(key);
				}
				// This runs on a pool thread, so the result is applied on the UI thread, as the
				// AsyncTask path does in onPostExecute.
				final Bitmap loaded = result;
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						ImageLoader.this.applyResultAfterLoad(adapter, imageView,
								loadImage, loaded);
					}
				});
			}
		});
	}

	/**
	 * With an adapter the view is not set directly; the adapter is told its data changed so its
	 * rows are rebound. Without one the result, possibly null, is set on the view.
	 */
	private void applyResultAfterLoad(final BaseAdapter adapter,
			ImageView imageView, ILoadImage loadImage, Bitmap result) {
		String key = loadImage.toString();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			this.initImageView(key, imageView, result);
		}
	}

	/**
	 * Returns null when the file cannot be decoded.
	 */
	public static Bitmap loadFromFile(final String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}

	public static Bitmap loadFromResources(Context context,
			final String identifier) {
		Resources resources = context.getResources();
		// Looks up e.g. "drawable/icon" in the app's own package; 0 means no such drawable, giving
		// null.
		int drawableId = resources.getIdentifier("drawable/" + identifier,
				null, context.getPackageName());
		return drawableId != 0 ? BitmapFactory.decodeResource(
				resources, drawableId) : null;
	}

	/**
	 * Runs on the caller's thread; a failed load stores null, so later calls return null from the
	 * cache without retrying.
	 */
	public Bitmap loadOrFromCache(final String url) {
		if (!this.storage.containsKey(url)) {
			Log.d(TAG, "load : " + url);
			Bitmap image = loadFromUrl(url);
			store(url, image);
		} else {
			Log.d(TAG, "get from cache : " + url);
		}
		return this.storage.get(url);
	}

	/**
	 * Reads the whole response into memory in 2048-byte chunks, then decodes it; returns null on a
	 * failed download, an IO error, running out of memory, or bytes that do not decode.
	 */
	public static Bitmap loadFromUrl(final String url, boolean log) {
		Bitmap resultBitmap = null;
		InputStream inputStream = null;
		int bufferSize = 2048;

		try {
			if (log) {
				Log.d(TAG, "load image, url:" + url);
			}
			inputStream = download(url);
			if (inputStream != null) {
				ByteArrayOutputStream outputByteStream = new ByteArrayOutputStream(
						bufferSize);
				byte buf[] = new byte[bufferSize];
				int readedBytes;
				// read returns -1 at end of stream, ending the copy.
				while ((readedBytes = inputStream.read(buf)) > -1) {
					outputByteStream.write(buf, 0, readedBytes);
				}

				outputByteStream.flush();
				byte[] imageBytes = outputByteStream.toByteArray();
				resultBitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
						imageBytes.length);
			}

		}catch (OutOfMemoryError e){
			if (log) {
				Log.e(TAG, "read image " + url, e);
			}
			System.gc();
		} catch (IOException e) {
			if (log) {
				Log.e(TAG, "read image IO" + url, e);
			}
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					if (log) {
						Log.e(TAG, "close stream " + url, e);
					}
				}
			}
		}
		return resultBitmap;

	}

	public static Bitmap loadFromUrl(final String url) {
		return loadFromUrl(url, true);
	}

	/**
	 * Returns null when the URL is malformed or the connection fails; a read that stalls for 10
	 * seconds throws a timeout.
	 */
	public static BufferedInputStream download(final String imageUrl) {
		BufferedInputStream bis = null;
		try {
			URL url = new URL(imageUrl);
			// download from url
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setReadTimeout(10000);

			// open the connection
			conn.connect();
			// buffered stream over the response
			bis = new BufferedInputStream(conn.getInputStream(), 8192);
		} catch (MalformedURLException e) {
			Log.e(TAG, "download image " + imageUrl, e);
		} catch (IOException e) {
			Log.e(TAG, "download image " + imageUrl, e);
		}catch (OutOfMemoryError e){
			Log.e(TAG, "download image " + imageUrl, e);
			System.gc();
		}catch (IllegalStateException e){
			Log.e(TAG, "download image " + imageUrl, e);
		}

		return bis;
	}

	/**
	 * Returns the text after the last slash, e.g. "a/b/c.png" gives "c.png"; with no slash
	 * lastIndexOf is -1, so the whole string is returned.
	 */
	public static String getImageNameFromUrl(String imageUrl) {
		return imageUrl == null ? null : imageUrl
				.substring(imageUrl.lastIndexOf("/") + 1);
	}

	/**
	 * Getting bitmap from resources, if it is needed.
	 * 
	 * @param context
	 *            - application context
	 * @param imageId
	 *            - resource identifier
	 * @return bitmap
	 */
	public Bitmap loadFromResources(Context context, Integer imageId) {
		// Decodes each resource id once; later calls return the same bitmap object.
		Bitmap bitmap;
		if (this.resourceStorage.containsKey(imageId)) {
			bitmap = this.resourceStorage.get(imageId);
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					imageId);
			this.resourceStorage.put(imageId, bitmap);
		}
		return bitmap;
	}

	public synchronized void clearCache() {
		// Iterating a synchronized map's key set requires holding the map's lock, which the block
		// below takes.
		Set<String> imageKeys = this.storage.keySet();
		boolean hasKeys = imageKeys != null && !imageKeys.isEmpty();
		synchronized (this.storage) {
			if (hasKeys) {
				for (String key : imageKeys) {
					Bitmap bitmap = this.storage.get(key);
					if (bitmap != null) {
						// Null placeholders of pending loads are skipped; the rest are recycled
						// before the map is emptied.
						bitmap.recycle();
					}
				}
			}
			this.storage.clear();
		}
		if (hasKeys) {
			System.gc();
		}
	}

}
