/*
 * Builds share messages for a video, for the app itself or for a quote, filling status, subject,
 * body and URL from string resources. Video statuses are trimmed to fit 140 characters. The video
 * body's store link is replaced by the shortener's result only when that result is non-blank. The
 * video and app builders also overwrite the static sShareImageURL, and ON_SHARE_SUCCESS logs an
 * analytics event named from the sharing app and the static appArea.
 */
package com.mirivan.android.thedailyshow.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.mirivan.android.social.ShareUtils;
import com.mirivan.android.social.bitly.BitlyV3Shortener;
import com.mirivan.android.social.common.ShareMessage;
import com.mirivan.android.thedailyshow.R;

public class ShareMessageBuilder {

  /**
   * Set to the image URL by the video builder and to SHARE_APP by the app builder; the quote
   * builder leaves it unchanged.
   */
  public static String sShareImageURL;
  /**
   * Appended to every share analytics event name; a null value shows up as the text null.
   */
  public static String appArea;

  public static final String SHARE_APP = "SHARE_APP!!!";

  private static final String SHARE_APP_DESC = "Download The Daily Show Headlines app for Android to get video clips from The Best F@#king News Team Ever!";
  private static final String SHARE_APP_TITLE = "The Daily Show Headlines app for Android";

  public static ShareUtils.OnShareSuccess ON_SHARE_SUCCESS = new ShareUtils.OnShareSuccess() {
    @Override
    public void onShareSuccess(String app) {
      // Example: app "Mail" with appArea "Home" logs the event "ShareMailVideoHome".
      FlurryAgent.onEvent("Share" + app + "Video" + appArea);
    }
  };

  public static ShareMessage createVideoShareMessage(Context context, String title, String bitlyUrl,
      String description, String imageUrl) {
    String resTitle = title;
    ShareMessage message = new ShareMessage();
    String status = context.getString(R.string.share_status, resTitle, bitlyUrl);
    // Drops one title character per pass and adds "..." until the status is at most 140
    // characters. If the title runs out first, the status can still exceed 140.
    while (status.length() > 140 && resTitle.length() != 0) {
      resTitle = resTitle.substring(0, resTitle.length() - 1);
      status = context.getString(R.string.share_status, resTitle + "...", bitlyUrl);
    }

    message.setStatus(status);
    message.setDescription(description);
    // Title and subject keep the full title; only the status is shortened.
    message.setTitle(title);
    message.setExtraSubject(context.getString(R.string.share_subject, title));
    String marketUrl = context.getString(R.string.market_url);
    BitlyV3Shortener shortener = new BitlyV3Shortener(context);
    if (shortener != null) {
      try {
        // Any exception from shorten is swallowed, and the long store URL is kept.
        String shortMarketUrl = shortener.shorten(marketUrl);
        if (shortMarketUrl != null && shortMarketUrl.trim().length() > 0) {
          marketUrl = shortMarketUrl;
        }
      } catch (Exception e) {
      }
    }

    message.setExtraText(context.getString(R.string.share_body, title, bitlyUrl, marketUrl));
    message.setUrl(bitlyUrl);
    sShareImageURL = imageUrl;
    return message;
  }

  public static ShareMessage createAppShareMessage(Context context, String bitlyUrl) {
    // Marks the shared image field with SHARE_APP for app shares instead of an image URL.
    sShareImageURL = SHARE_APP;
    ShareMessage message = new ShareMessage();
    message.setStatus(context.getString(R.string.app_share_status, bitlyUrl));
    message.setExtraSubject(context.getString(R.string.app_share_subject));
    message.setExtraText(context.getString(R.string.app_share_body, bitlyUrl));
    message.setDescription(SHARE_APP_DESC);
    message.setTitle(SHARE_APP_TITLE);

    message.setUrl(bitlyUrl);
    return message;
  }

  public static ShareMessage createQuoteShareMessage(Context context, String author, String quote,
      String videoBitlyUrl, String appUrl) {

    ShareMessage message = new ShareMessage();

    message.setStatus(context.getString(R.string.quote_share_status, quote, author, videoBitlyUrl,
        appUrl));
    message.setExtraSubject(context.getString(R.string.quote_share_subject, author, quote));
    message.setExtraText(context.getString(R.string.quote_share_body, quote, author, videoBitlyUrl,
        appUrl));

    // Only the video link becomes the message URL; appUrl appears only in the status and body
    // text.
    message.setUrl(videoBitlyUrl);

    return message;
  }

}
