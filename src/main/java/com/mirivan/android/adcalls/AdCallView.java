/*
 * A plain View that starts the ad call logic in AdCallBuilder from every constructor. When the
 * view is inflated from a layout, an android:tag there can supply the link and image URLs. When it
 * is built with only a Context, the string resources are used instead.
 */
package com.mirivan.android.adcalls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdCallView extends View {
  private static final String TAG = AdCallView.class.getSimpleName();

  public AdCallView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    Log.d(TAG, "constructor: ctx, attrs, defStyle");
    AdCallBuilder.initAdCalls(this);
  }

  public AdCallView(Context context, AttributeSet attrs) {
    super(context, attrs);
    Log.d(TAG, "constructor: ctx, attrs");
    AdCallBuilder.initAdCalls(this);
  }

  public AdCallView(Context context) {
    super(context);
    Log.d(TAG, "constructor: ctx");
    AdCallBuilder.initAdCalls(this);
  }
}
