package com.mirivan.android.thedailyshow.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.thedailyshow.R;
import com.mirivan.android.thedailyshow.util.ex.InvalidUrlException;

public class IntentUtils {

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW for it.
	 */
	public static void openBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Follows the clip's redirects to the URL of the video file. Call it off the main thread.
	 */
	public static String getVideoFinalUrl(Context context, String url) throws InvalidUrlException {
		// An empty URL fails before any request is made.
		if (StringUtil.isEmpty(url)) {
			throw new InvalidUrlException();
		}
		String finalUrl = HttpUtils.getRedirect(context, url);
		// An empty redirect result throws the same exception as an empty input, so callers handle
		// a single case.
		if (StringUtil.isEmpty(finalUrl)) {
			throw new InvalidUrlException();
		}
		return finalUrl;
	}

	/**
	 * Tells that the clip can't be played and closes the player.
	 */
	public static void handleInvalidVideoUrlError(Activity activity) {
		Toast.makeText(activity, R.string.error_invalid_video_url, Toast.LENGTH_LONG).show();
		// The toast is shown first because it stays on screen after the activity finishes.
		activity.finish();
	}
}
