/*
 * Plays a bundled splash video while the settings feed loads, then opens MainTabActivity once both
 * have finished, in either order. When the video ends, proceed either leaves at once or, if
 * settings are still loading, hides the video and shows a spinner. In that case the later settings
 * success finds the hidden video in checkAfterLoad and leaves. Resuming from background skips the
 * video and goes straight to proceed.
 */
package com.mirivan.android.thedailyshow;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.VideoView;

import com.mirivan.android.c2dm.C2DMessaging;
import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.settings.bo.StartupTarget;

public class SplashVideoActivity extends XFragmentActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, ISuccess<StartupTarget> {

	private static final String VIDEO_URL = "android.resource://com.mirivan.android.thedailyshow/raw/splash_video";

	private VideoView mVideoView;

	private StartupTarget mStartupTarget = null;

	private Intent intent;

	/**
	 * Set only by success; together with the video's GONE visibility it forms the two conditions
	 * for leaving this screen.
	 */
	private boolean isStartupLoaded = false;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		((CoreApplication)getApplication()).getLocalyticsSession().open();
		((CoreApplication)getApplication()).getLocalyticsSession().tagScreen("Splash Video");
		((CoreApplication)getApplication()).getLocalyticsSession().upload();
		
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash_video_layout);
		mVideoView = (VideoView) findViewById(R.id.videoView);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setVideoURI(Uri.parse(VIDEO_URL));
		intent = new Intent(this, MainTabActivity.class);
		// Whether to clear is decided once here and carried to MainTabActivity as an intent extra.
		if (ContentProvider.get(this).requestToClear()) {
			intent.putExtra("need_to_clear", true);
		}

		// This activity is the callback, so the result arrives in success(StartupTarget).
		ContentProvider.get(this).getSettingFeed(this, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVideoView.pause();
		// Undoes the mute of onResume, so leaving the screen by any way gives the sound back.
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate modes mute the music stream so the video plays without sound;
		// onPause() and allLoadedAndVideoComplete() unmute it again.
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			Log.d("MyApp", "Silent mode");
			am.setStreamMute(AudioManager.STREAM_MUSIC, true);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			am.setStreamMute(AudioManager.STREAM_MUSIC, true);
			Log.d("MyApp", "Vibrate mode");
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			am.setStreamMute(AudioManager.STREAM_MUSIC, false);
			Log.d("MyApp", "Normal mode");
			break;
		}

		if (!((CoreApplication) getApplication()).isFromBackground()) {
			mVideoView.start();
			mVideoView.requestFocus();
		} else {
			proceed();// Proceed if Application resumes from background
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		proceed();
	}

	public void proceed() {
		if (isStartupLoaded) {
			allLoadedAndVideoComplete();
		} else {
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
			// A hidden video marks "video done, waiting for settings" for checkAfterLoad.
			mVideoView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		C2DMessaging.autoRegistering(this);
		mVideoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	public void success(StartupTarget startupTarget) {
		mStartupTarget = startupTarget;
		isStartupLoaded = true;
		checkAfterLoad();
	}

	public void checkAfterLoad() {
		// Example: if the video ends first, proceed sets it GONE, and when settings arrive both
		// checks hold and the activity moves on. If settings arrive while the video still plays,
		// nothing happens until onCompletion.
		if (isStartupLoaded && mVideoView.getVisibility() == View.GONE) {
			allLoadedAndVideoComplete();
		}
	}

	public void allLoadedAndVideoComplete() {
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, false);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the main tabs does not
		// return here.
		finish();
	}
}
