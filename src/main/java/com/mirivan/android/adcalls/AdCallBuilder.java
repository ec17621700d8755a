/*
 * Loads an ad image into a view's background and makes the view open the ad's link when clicked.
 * initAdCalls takes the link and image URLs from the view's string tag, or from string resources
 * when there is no tag, and hands them to executeTask. executeTask downloads the image on a
 * background thread and puts the same random number into both URLs. If the download fails,
 * AutoRefresh calls executeTask again after five seconds, and it keeps doing so until an image
 * loads.
 */
package com.mirivan.android.adcalls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.mirivan.android.common.util.ImageLoader;
import com.mirivan.android.common.util.StringUtil;

public class AdCallBuilder {
  private static final String TAG = AdCallBuilder.class.getSimpleName();

  private static final String DILIM_HTTP = "_http://";
  private static final String RANDOM_NUMBER_PARAMETER = "randomnumber?";

  private static final String KEY_ADS_LINK_CALL = "ads_link_call";
  private static final String KEY_ADS_IMAGE_CALL = "ads_image_call";

  private static final int MIN_RANDOM_VALUE = 100000;

  public static void initAdCalls(final View view) {
    Context context = view.getContext();
    final String linkCall, imageCall;
    String tag = (String) view.getTag();
    if ( tag != null ) {
      // The tag holds the link call followed by the image call, separated by "_http://"
      int indexEndLink = tag.indexOf(DILIM_HTTP, DILIM_HTTP.length());
      imageCall = tag.substring( indexEndLink + 1 );
      linkCall = tag.substring( 0, indexEndLink );
    } else {
      linkCall = StringUtil.getStringResource(KEY_ADS_LINK_CALL, context);
      imageCall = StringUtil.getStringResource(KEY_ADS_IMAGE_CALL, context);      
    }
    executeTask(view, linkCall, imageCall);
  }

  private static void executeTask(final View view, final String linkCall,
      final String imageCall) {
    // doInBackground runs off the UI thread and onPostExecute runs on it. mRandomNumber is written
    // during the image load and read later by the click listener, so the image and the link use
    // the same number.
    AsyncTask<String, Object, BitmapDrawable> task = new AsyncTask<String, Object, BitmapDrawable>() {
      private String mRandomNumber;

      @Override
      protected BitmapDrawable doInBackground(String... params) {
        BitmapDrawable drawable = null;
        if (params != null && params.length > 0) {          
          mRandomNumber = getRandomNumber().toString();
          Log.d(TAG, "start loading...");
          String url = params[0].replace(RANDOM_NUMBER_PARAMETER, mRandomNumber);
          Bitmap bitmap = ImageLoader.loadFromUrl(url, false);
          if (bitmap == null) {
            Log.d(TAG, "need refresh");            
          } else {
            drawable = new BitmapDrawable(bitmap);
          }
        }
        return drawable;
      }

      protected void onPostExecute(BitmapDrawable result) {
        // Returns early so a view whose Activity is closing gets no new background, retry or click
        // listener.
        if(view.getContext() instanceof Activity && ((Activity)view.getContext()).isFinishing())
            return;
        if (result != null) {
          Log.d(TAG, "sets result");
          view.setBackgroundDrawable(result);
        } else {
          // The click listener below is still set, so the link works while the image retries.
          new AutoRefresh(view, linkCall, imageCall);
        }
        view.setFocusable(true);
        view.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            String url = linkCall.replace(RANDOM_NUMBER_PARAMETER, mRandomNumber);
            Uri uri = Uri.parse(url);
            Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
            v.getContext().startActivity(urlIntent);
          }
        });
      }
    };
    task.execute(imageCall);
  }

  private static Long getRandomNumber() {
    // Math.random() is in [0, 1), so the rounded result lies between 100000 and 1410065408.
    return Math.round(Math.random() * 1409965408.0 + MIN_RANDOM_VALUE);
  }

  private static class AutoRefresh implements Runnable {
    private static final int TIME_FOR_REFRESH = 5000;
    private View mView;
    private String mLinkCall;
    private String mImageCall;
    /**
     * Created on the thread that builds AutoRefresh, here the UI thread in onPostExecute, so run()
     * and the next executeTask start there.
     */
    private Handler mHandler = new Handler();

    private AutoRefresh(View view, String linkCall, String imageCall) {
      mLinkCall = linkCall;
      mView = view;
      mImageCall = imageCall;
      // Each instance schedules itself once when built. A further failure creates a new instance
      // rather than reusing this one.
      next();
    }

    private void next() {
      mHandler.postDelayed(this, TIME_FOR_REFRESH);
    }

    public void run() {
      executeTask(mView, mLinkCall, mImageCall);
    }
  }

}
