/*
 * Fills views from data that may be empty. The setText overloads find a TextView by ID under the
 * parent, do nothing if it is absent and write an empty string for empty values. setImage passes a
 * non-empty URL to ImageLoader, bound to the given ImageView.
 */
package com.mirivan.android.thedailyshow.util;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;
import com.mirivan.android.common.util.StringUtil;

public class UiInitUtil {

  public static void setText(View parent, int resId, String value) {
    TextView textView = (TextView) parent.findViewById(resId);
    if (textView != null) {
      if (StringUtil.isEmpty(value)) {
        textView.setText("");
      } else {
        textView.setText(value);
      }
    }

  }

  public static void setText(View parent, int resId, Spanned value) {
    TextView textView = (TextView) parent.findViewById(resId);
    if (textView != null) {
      if (StringUtil.isEmpty(value)) {
        textView.setText("");
      } else {
        // The SPANNABLE buffer type stores the text as Spannable, so its spans can still be
        // changed on the TextView.
        textView.setText(value, TextView.BufferType.SPANNABLE);
      }
    }

  }

  public static void setImage(Context context, ImageView contentImg, String value) {
    // An empty URL returns without touching the view, so any image it already shows stays.
    if (StringUtil.isEmpty(value)) {
      return;
    }
    ImageLoader imageLoader = ImageLoader.get(context);
    // Both callbacks are empty; loading and display are left entirely to the loader.
    imageLoader.bind(contentImg, value, new ImageLoader.Callback() {

      @Override
      public void onImageLoaded(ImageView imageView, String url) {
      }

      @Override
      public void onImageError(ImageView imageView, String url, Throwable error) {
      }
    });
  }

}
