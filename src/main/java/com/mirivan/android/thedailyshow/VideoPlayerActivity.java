/*
 * Plays a list of video items full screen, one at a time. It shows an info overlay while each item
 * loads, an end screen with a five-second countdown to the next item, and a gallery of the other
 * items. startVideoPlayer stores the list in ContentProvider, and onCreate reads it back along
 * with a start index from the intent. The controller buttons, gallery taps and the countdown all
 * move mPlaylistIndex and then call playVideo. playVideo resolves the item's final URL on a
 * background task and hands it to the VideoView; the prepared callback starts playback only while
 * ScreenReceiver reports the screen unlocked, and completion shows the end screen.
 */
package com.mirivan.android.thedailyshow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.crittercism.app.Crittercism;
import com.google.android.imageloader.ImageLoader;
import com.google.android.imageloader.ImageLoader.BindResult;
import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.common.util.MTVNImages;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.social.ShareUtils;
import com.mirivan.android.social.ShareUtils.OnShareSuccess;
import com.mirivan.android.social.bitly.BitlyV3Shortener;
import com.mirivan.android.social.common.ShareMessage;
import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;
import com.mirivan.android.thedailyshow.util.IntentUtils;
import com.mirivan.android.thedailyshow.util.ShareMessageBuilder;
import com.mirivan.android.thedailyshow.util.ex.InvalidUrlException;
import com.mirivan.android.thedailyshow.video.PlayListGallery;
import com.mirivan.android.thedailyshow.video.VideoController;
import com.mirivan.android.thedailyshow.video.VideoController.VideoControllerDelegate;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class VideoPlayerActivity extends Activity implements VideoControllerDelegate, OnCompletionListener, OnPreparedListener
{
	/**
	 * Opens the application's Localytics session before tagging, and leaves a Crittercism
	 * breadcrumb. The "VIDEO PLAYED" event carries the given title and the application's current
	 * page number as a string.
	 */
	public void tagVideoEvent(String title) {
		Map<String, String> event;
		
		((CoreApplication)getApplication()).getLocalyticsSession().open();
		
		final String breadcrumb = "My Breadcrumb";
		Crittercism.leaveBreadcrumb(breadcrumb);
		
		event = new HashMap<String, String>();
		event.put("VIDEO PLAYED TITLE", title);
		event.put("CURRENT PAGE/DATE", String.valueOf(((CoreApplication)getApplication()).getCurrentPage()));
		((CoreApplication)getApplication()).getLocalyticsSession().tagEvent("VIDEO PLAYED", event);
	}
	
	
	/**
	 * Tags "POPULAR VIDEO CLICKED" twice on the same map: first with the title and page, then
	 * again after the POSITION entry is added, so the second event also carries the position.
	 */
	public void popularVideoClickedEvent(String title, int position) {
		Map<String, String> event;
		
		((CoreApplication)getApplication()).getLocalyticsSession().open();
		
		event = new HashMap<String, String>();
		event.put("POPULAR VIDEO CLICKED", title);
		event.put("N_PAGE", String.valueOf(((CoreApplication)getApplication()).getCurrentPage()));
		((CoreApplication)getApplication()).getLocalyticsSession().tagEvent("POPULAR VIDEO CLICKED", event);
		event.put("POSITION", String.valueOf(position));
		((CoreApplication)getApplication()).getLocalyticsSession().tagEvent("POPULAR VIDEO CLICKED", event);
		
	}
	
	
	

	/**
	 * Extra and bundle keys: startVideoPlayer writes VIDEO_POSITION and REF, and onCreate reads
	 * VIDEO_POSITION back as the starting playlist index.
	 */
	public static final String VIDEO_FEED = "VIDEO_FEED";
	public static final String VIDEO_POSITION = "VIDEO_POSITION";
	public static final String REF = "REF";
	public static final String EXTRA_SHOW_NAME = "ShowName";

	private static String TAG = VideoPlayerActivity.class.getSimpleName();

	private static final String BUNDLE_STATE_PLAYLIST_INDEX = "PlaylistIndex";

	/**
	 * Media controller for the VideoView; it reports show and hide to this activity through the
	 * delegate callbacks, which toggle mControlsAddons.
	 */
	private VideoController mControls;

	private VideoView mVideoView;
	/**
	 * Stays null until the ContentProvider callback delivers the list; playVideo finishes the
	 * activity if it is still null.
	 */
	private List<Item> mPlaylist = null;

	/**
	 * Cursor into mPlaylist. nextVideo can push it to size(), and playVideo then finishes the
	 * activity; a negative value is clamped to 0.
	 */
	private int mPlaylistIndex = 0;

	private View mInfoLayout;

	private ImageView mInfoThumbnail;

	private Button mInfoClose;

	private TextView mInfoTitle;

	private TextView mInfoDuration;

	private TextView mInfoDescription;

	private TextView mInfoLoading;

	private View mEndLayout;

	private TextView mEndIndex;

	private TextView mEndCountdown;

	private ImageView mEndThumbnail;

	private TextView mEndTitle;

	private TextView mEndDuration;

	private TextView mEndDescription;

	private View mMoreLayout;

	private PlayListGallery mMoreGallery;

	private ImageButton mMoreClose;

	private ProgressDialog mProgressDialog;

	/**
	 * Set by onRestoreInstanceState so that the next non-first onResume restarts playback if the
	 * view is not already playing.
	 */
	private boolean mWasSavedState = false;

	/**
	 * Extra bar added to the controller's parent the first time the controller is shown; it is
	 * visible only while the controller is.
	 */
	private LinearLayout mControlsAddons;
	
	

	
	// Keeps resetting the stored video position while the player is alive
	private Thread positionThread;
	/**
	 * Volatile because the loop reads it on positionThread while onDestroy clears it on the UI
	 * thread; clearing it ends the loop.
	 */
	volatile boolean positionThreadRunning = false;

	/**
	 * Lets the first onResume start playback and sends later calls to the saved-state branch.
	 */
	private boolean mFirstRun = true;

	
	// False while the screen is off, true again once the user unlocks it;
	// by default it is true  
	public static boolean isUserScreenUnlock = true; 
	/**
	 * Registered in onCreate and unregistered in onDestroy; the field is nulled so a second
	 * unregister is not attempted.
	 */
	private BroadcastReceiver mLockScreenReceiver;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		((CoreApplication)getApplication()).getLocalyticsSession().open();
		((CoreApplication)getApplication()).getLocalyticsSession().tagScreen("Video Player");
		((CoreApplication)getApplication()).getLocalyticsSession().upload();


		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final String breadcrumb = "Video Start Oncreat Breadcrumb"; 
		Crittercism.leaveBreadcrumb(breadcrumb);

		setContentView(R.layout.videoplayer);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mVideoView = (VideoView) findViewById(R.id.video);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);

		// The first listener advances and the second goes back; which button each lands on depends
		// on the order VideoController takes them in.
		mControls = new VideoController(this, false);
		mControls.setDelegate(this);
		mControls.setPrevNextListeners(new OnClickListener()
		{
			public void onClick(View v)
			{
				nextVideo();
			}
		}, new OnClickListener()
		{
			public void onClick(View v)
			{
				previousVideo();
			}
		});
		// Anchors the controller to the video, and the next line makes the VideoView show it on
		// touch.
		mControls.setAnchorView(mVideoView);

		mVideoView.setMediaController(mControls);

		// Change some button logic for controls
		setupControllerButtons();

		// The overlay views are looked up only once the list arrives, so mInfoLayout, mMoreLayout
		// and mEndLayout stay null until then; onPrepared, onCompletion and onDestroy use them
		// unguarded.
		ContentProvider.get(this).getPlaylist(new ISuccess<List<Item>>()
		{
			public void success(List<Item> result)
			{
				mPlaylist = result;
				// Defaults to 0 when the caller gave no position; out-of-range values are
				// corrected or rejected later in playVideo.
				mPlaylistIndex = getIntent().getIntExtra(VIDEO_POSITION, 0);

				mInfoLayout = findViewById(R.id.info);
				mInfoLayout.setVisibility(View.INVISIBLE);
				setupInfoArea();

				mMoreLayout = findViewById(R.id.more);
				mMoreLayout.setVisibility(View.INVISIBLE);
				setupMoreArea();

				mEndLayout = findViewById(R.id.end);
				mEndLayout.setVisibility(View.INVISIBLE);
				setupEndArea();
			}
		});
		
		// Thread implementation 
		Log.d(TAG, "onCreate");
		positionThreadRunning = true;
		// Loops for as long as positionThreadRunning is true, writing 0 to the application's
		// current video position; onDestroy stops it by clearing the flag.
		positionThread = new Thread(new Runnable()
		{
			public void run()
			{
				while (positionThreadRunning)
				{
					((CoreApplication)getApplication()).setCurrentVideoPosition(0);

				}

			}
		});

		positionThread.start();
		
		// Screen on/off and unlock events for the ScreenReceiver
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // SCREEN_OFF and USER_PRESENT drive isUserScreenUnlock; SCREEN_ON is only logged by the
        // receiver.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mLockScreenReceiver = new ScreenReceiver();
        registerReceiver(mLockScreenReceiver, filter);

		
	}

	private void setupInfoArea()
	{
		mInfoThumbnail = (ImageView) findViewById(R.id.info_thumbnail);
		mInfoClose = (Button) findViewById(R.id.info_close);
		mInfoLoading = (TextView) findViewById(R.id.info_loading);
		mInfoClose.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				mInfoLayout.setVisibility(View.INVISIBLE);
			}
		});

		mInfoTitle = (TextView) findViewById(R.id.info_title);
		mInfoDuration = (TextView) findViewById(R.id.info_duration);
		mInfoDescription = (TextView) findViewById(R.id.info_description);
		String title = mInfoTitle.getText().toString();
		tagVideoEvent(title);


	}

	/**
	 * Replay restarts the finished video in place, leaving mPlaylistIndex unchanged.
	 */
	private void setupEndArea()
	{
		mEndIndex = (TextView) findViewById(R.id.end_video_index);
		mEndCountdown = (TextView) findViewById(R.id.end_countdown);
		mEndThumbnail = (ImageView) findViewById(R.id.end_thumbnail);
		mEndTitle = (TextView) findViewById(R.id.end_title);
		mEndDuration = (TextView) findViewById(R.id.end_duration);
		mEndDescription = (TextView) findViewById(R.id.end_description);
		Button endReplay = (Button) findViewById(R.id.end_replay);
		endReplay.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// With the value at -1, a tick that is already posted decrements it to -2;
				// secondCountdown acts only on values of 0 or more, so the tick neither reposts
				// nor advances.
				mCountdownValue = -1; // stops a pending countdown from advancing
				mVideoView.seekTo(0);
				mVideoView.start();
				mEndLayout.setVisibility(View.INVISIBLE);
			}
		});

	}

	private void setupMoreArea()
	{
		mMoreGallery = (PlayListGallery) findViewById(R.id.more_gallery);
		// Gallery position maps straight to the playlist index, because populateMoreVideos fills
		// the gallery with the same list in the same order.
		mMoreGallery.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Goto the next video
				mPlaylistIndex = position;
				mMoreLayout.setVisibility(View.INVISIBLE);
				playVideo();
			}
		});
		mMoreClose = (ImageButton) findViewById(R.id.more_close);
		mMoreClose.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				mMoreLayout.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		Log.d(TAG, "onPostResume");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d(TAG, "onResume");
		// On the first resume the list may not have arrived yet, in which case nothing plays here
		// and the flag is still cleared.
		if (mFirstRun)
		{
			mFirstRun = false;
			if (mPlaylist != null && mPlaylist.size() > 0)
			{
				playVideo();
			}
		}
		else if (mWasSavedState)
		{
			// Guard against restarting a video that is already running; the flag is reset either
			// way so this runs once per restore.
			if (mVideoView != null && !mVideoView.isPlaying())
			{
				playVideo();
			}
			mWasSavedState = false;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.d(TAG, "onPause");
		// Only pauses; the VideoView keeps its source, so the saved-state branch in onResume can
		// restart it.
		if (mVideoView != null)
		{
			mVideoView.pause();
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(TAG, "onRestoreInstanceState");

		// Reloads the list and takes the saved index, falling back to the current index if the key
		// is missing.
		if (savedInstanceState != null)
		{
			ContentProvider.get(this).getPlaylist(new ISuccess<List<Item>>()
			{
				public void success(List<Item> result)
				{
					mPlaylist = result;
					mPlaylistIndex = savedInstanceState.getInt(BUNDLE_STATE_PLAYLIST_INDEX, mPlaylistIndex);
					mWasSavedState = true;
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Log.d(TAG, "onSaveInstanceState");
		// Only the index is saved; the list itself is fetched again from ContentProvider on
		// restore.
		outState.putInt(BUNDLE_STATE_PLAYLIST_INDEX, mPlaylistIndex);
		super.onSaveInstanceState(outState);
	}
	
    /** Follows the redirects of a limelight video URL by hand.
     * @param limelightUrl The url to check for a redirect
     * @return String The final redirected URL, or the given one when there is no redirect or the request fails.
     */
    public String getLimelightReferrerRedirect(String limelightUrl){
        // Stays the input URL for non-redirect statuses other than 200 and for every caught
        // exception, so callers always get a usable string back.
        String actualVideoUrl = limelightUrl; // returned unchanged when no redirect is followed
        Header redirectedHeaderObj;
        HttpGet getObj = null;
        HttpParams params = new BasicHttpParams();
        // With automatic redirects off, a 301 or 302 response reaches the code below and its
        // location can be read by hand.
        HttpClientParams.setRedirecting(params, false);
            // Turn off redirects for HttpClient object so we can follow them ourselves.
        HttpClient client = new DefaultHttpClient(params);
        getObj = new HttpGet(limelightUrl);
        // Sends the same User-Agent the platform WebView would, taken from a throwaway WebView
        // built with this activity.
        getObj.setHeader("User-Agent", new WebView(this).getSettings().getUserAgentString());
        
        try{        
            // Blocking network call on the calling thread.
            HttpResponse rsp = client.execute(getObj);
            int resp = rsp.getStatusLine().getStatusCode();            
            // Each 301 or 302 recurses on the location header, so A→B→C returns C once C answers
            // 200 or any non-redirect status.
            if (resp == HttpStatus.SC_MOVED_TEMPORARILY || 
                resp == HttpStatus.SC_MOVED_PERMANENTLY){
                
                // Follow the redirected URL recursively.
                redirectedHeaderObj = rsp.getFirstHeader("location");
                String redirectedUrl = redirectedHeaderObj.getValue();
                Log.d(getString(R.string.app_name), redirectedUrl);
                actualVideoUrl = getLimelightReferrerRedirect(redirectedUrl); 
                
            } else if (resp == HttpStatus.SC_OK) {  
                // The given URL is already the final one.
                 actualVideoUrl = limelightUrl;
            }
        }catch(UnknownHostException uhe) {
            // Unknown-host failures are also reported to Crittercism as handled exceptions; the
            // other exception kinds are only logged.
            Log.e(getString(R.string.app_name), "Unknown Host: "+uhe.getMessage());
            Crittercism.logHandledException(uhe);
        }catch(IOException ioex) {
            Log.e(getString(R.string.app_name), "IOException:" + ioex.getMessage());
        }catch (Exception ex) {
            Log.e(getString(R.string.app_name), "General exception:"+ex.getMessage());
        }
        return actualVideoUrl;
	}
		
	

	/**
	 * With loading true, the close button and duration are hidden and the loading label shows;
	 * onPrepared later hides the whole overlay. The controller is hidden so it does not sit over
	 * the overlay.
	 */
	private void showInfo(boolean loading)
	{
		populateInfoView();
		mInfoLayout.setVisibility(View.VISIBLE);
		if (loading)
		{
			mInfoClose.setVisibility(View.INVISIBLE);
			mInfoLoading.setVisibility(View.VISIBLE);
			mInfoDuration.setVisibility(View.GONE);
		}
		else
		{
			mInfoClose.setVisibility(View.VISIBLE);
			mInfoLoading.setVisibility(View.INVISIBLE);
			mInfoDuration.setVisibility(View.VISIBLE);
		}
		mControls.hide();
	}

	/**
	 * The loading dialog shown here is dismissed in onPostExecute once the message is built.
	 */
	private void shareDialog()
	{
		mControls.hide();
		showLoading();

		// Shortening goes over the network, so it and the message are made off the UI thread; the
		// share dialog opens back on it.
		final Item video = mPlaylist.get(mPlaylistIndex);
		new AsyncTask<Object, Object, ShareMessage>()
		{
			// Starts as the full link and is replaced only by a non-blank shortened result, so any
			// shortener failure still shares the original link.
			private String shortenedLink = video.getLink();

			@Override
			protected ShareMessage doInBackground(Object... unused)
			{
				// Creating the shortener can throw; it then stays null and shortening is skipped.
				BitlyV3Shortener shortener = null;
				try
				{
					shortener = new BitlyV3Shortener(VideoPlayerActivity.this);
				}
				catch (Exception ex)
				{
					Log.d(VideoPlayerActivity.class.getSimpleName(), "Error during initialization of shortener", ex);
				}
				if (shortener != null)
				{
					try
					{
						String newLink = shortener.shorten(video.getLink());
						if (newLink != null && newLink.trim().length() > 0)
						{
							shortenedLink = newLink;
						}
					}
					catch (Exception ex)
					{
						Log.d(VideoPlayerActivity.class.getSimpleName(), "Error during shortening", ex);
						Crittercism.logHandledException(ex);
					}
				}

				// Builds the message on the background thread with whichever link survived; the
				// thumbnail is taken from the item's media group.
				return ShareMessageBuilder.createVideoShareMessage(VideoPlayerActivity.this, video.getTitle(), shortenedLink, video.getDescription(), video.getMediaGroup().getThumbnail());
			}

			@Override
			protected void onPostExecute(ShareMessage message)
			{
				hideLoadingDialog();

				// Static field on ShareMessageBuilder, so the value stays set for later callers
				// until something else overwrites it.
				ShareMessageBuilder.appArea = "VideoPlayer";
				
				// Copied into a final local so the success callback reports the exact link that
				// was shared.
				final String send = shortenedLink;
				ShareUtils.share(VideoPlayerActivity.this, message, R.string.share_title, new OnShareSuccess()
				{
					public String LINK_SHARE_EVENT = "Video Link Share Event";

					@Override
					public void onShareSuccess(String shareTarget) {	
						bitlyShareEvent(video.getTitle(), send);
					}
					
					public void bitlyShareEvent(String title, String send) {
						Map<String, String> event;

						((CoreApplication)getApplication()).getLocalyticsSession().open();
						
						event = new HashMap<String, String>();
						event.put("VIDEO TITLE", title);
						event.put("SHORTENED_LINK", send);
						((CoreApplication)getApplication()).getLocalyticsSession().tagEvent(LINK_SHARE_EVENT, event);

					}
					
				});
			}
		}.execute();
	}

	/**
	 * Reads minute and second fields of a Calendar set to the duration in milliseconds, so hours
	 * are dropped: 125000 ms gives "2:05", and 3725000 ms (1:02:05) gives "2:05" as well.
	 */
	public static String getDurationText(int duration)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(duration);
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);
		return String.format("%d:%02d", minutes, seconds);
	}

	private void populateInfoView()
	{
		// Assumes the list is loaded and the index is in range; playVideo checks both before
		// calling showInfo.
		Item video = mPlaylist.get(mPlaylistIndex);
		String thumbnail = video.getMediaGroup().getThumbnail();
		if (thumbnail != null)
		{
			// Asks for a thumbnail sized to 128 dp in pixels for this screen.
			thumbnail = MTVNImages.convertComedyCentralImage(thumbnail, UiUtil.getDp(this, 128));
	
			BindResult bindResult = ImageLoader.get(this).bind(mInfoThumbnail, thumbnail, null);
			// Any result other than OK, including a load still pending, gets the placeholder
			// background under the image.
			if (bindResult != BindResult.OK)
			{
				mInfoThumbnail.setBackgroundResource(R.drawable.ph_background);
			}
		}
		else
		{
			mInfoThumbnail.setBackgroundResource(R.drawable.ph_background);
		}


		mInfoTitle.setText(Html.fromHtml(video.getTitle()));
		// The VideoView duration is used rather than item data; while the video is still loading
		// this may not yet be a real length.
		mInfoDuration.setText(getDurationText(mVideoView.getDuration()));
		mInfoDescription.setText(Html.fromHtml(video.getDescription()));
	}

	private void populateEndView()
	{
		Item video = mPlaylist.get(mPlaylistIndex);
		// Same minute:second formatting as getDurationText, done inline on the current VideoView
		// duration.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mVideoView.getDuration());
		int minutes = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);
		String thumbnail = video.getMediaGroup().getThumbnail();

		if (thumbnail != null)
		{
			thumbnail = MTVNImages.convertComedyCentralImage(thumbnail, UiUtil.getDp(this, 128));
	
			BindResult bindResult = ImageLoader.get(this).bind(mEndThumbnail, thumbnail, null);
			if (bindResult != BindResult.OK)
			{
				mEndThumbnail.setBackgroundResource(R.drawable.ph_background);
			}
		}
		else
		{
			mEndThumbnail.setBackgroundResource(R.drawable.ph_background);
		}

		mEndTitle.setText(Html.fromHtml(video.getTitle()));
		mEndDuration.setText(String.format("%d:%02d", minutes, seconds));
		mEndDescription.setText(Html.fromHtml(video.getDescription()));
		// One-based for display: index 1 in a list of 5 shows "Video 2 of 5".
		mEndIndex.setText(String.format("Video %d of %d", mPlaylistIndex + 1, mPlaylist.size()));
		// Cleared here; startNextCountdown fills it right after showEndInfo calls this.
		mEndCountdown.setText("");
	}

	private void populateMoreVideos()
	{
		mMoreGallery.setPlayList(mPlaylist, this);
		mMoreGallery.setSelectedIndex(mPlaylistIndex);
		// setSelectedIndex is the gallery's own marker, while setSelection scrolls the adapter
		// view to that item.
		mMoreGallery.setSelection(mPlaylistIndex); // This makes the
													// currently selected video
													// stand out
	}

	private void showMoreVideos()
	{
		populateMoreVideos();
		mControls.hide();

		mMoreLayout.setVisibility(View.VISIBLE);
		// At most one of the more, info and end overlays is visible at a time.
		mInfoLayout.setVisibility(View.INVISIBLE); // Hide info layout so
													// both info and more
													// areas don't show at the
													// same time
		mEndLayout.setVisibility(View.INVISIBLE); // Hide the 'end'
													// layout so that more/end
													// screens can not be
													// visible at the same time
	}

	private void setupControllerButtons()
	{
		// 7 dp converted to pixels for this screen, used as padding on every side of the bar.
		final int padding = UiUtil.getDp(this, 7);

		mControlsAddons = new LinearLayout(this);
		mControlsAddons.setVisibility(View.INVISIBLE);
		mControlsAddons.setPadding(padding, padding, padding, padding);
		// Full width and 83 dp tall, pinned to the bottom of its parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, UiUtil.getDp(this, 83));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mControlsAddons.setLayoutParams(params);

		// to create space between buttons
		View v = new View(this);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets this empty view take all spare width, pushing any later children to the
		// right end of the bar.
		linearParams.weight = 1.0f;

		v.setLayoutParams(linearParams);

		mControlsAddons.addView(v);
	}

	/**
	 * Central entry point for every item change; it also finishes the activity when there is no
	 * list or the index has run past the end.
	 */
	private void playVideo()
	{
		// A countdown still pending from the end screen would skip past the video chosen now.
		if (mEndLayout != null)
		{
			// Cancels any countdown tick still queued from a previous end screen.
			mEndLayout.removeCallbacks(mCountdownRunnable);
		}
		if (mPlaylist == null)
		{
			finish();
		}
		else
		{
			// Clamp only the low end; the high end is checked next and closes the player.
			if (mPlaylistIndex < 0)
			{
				mPlaylistIndex = 0;
			}
			// With 3 items, index 3, which nextVideo reaches from the last item, fails this test
			// and the activity finishes.
			if (mPlaylistIndex < mPlaylist.size())
			{
				showInfo(true);
				final Item video = mPlaylist.get(mPlaylistIndex);
				new AsyncTask<Item, Void, String>()
				{
					// Written on the background thread and read in onPostExecute; AsyncTask makes
					// the background result visible to onPostExecute.
					private InvalidUrlException ex; // used to receive exception happend in background

					@Override
					protected String doInBackground(Item... params)
					{
						String url = null;
						try
						{
							url = IntentUtils.getVideoFinalUrl(VideoPlayerActivity.this, params[0].getMediaGroup().getContent());
						}
						catch (InvalidUrlException e)
						{
							ex = e;
						}
						return url;
					}

					protected void onPostExecute(String result)
					{
						// Error branches end here, so no URI is set; onPrepared then never fires
						// and the info overlay stays in its loading state.
						if (ex != null)
						{
							IntentUtils.handleInvalidVideoUrlError(VideoPlayerActivity.this);
						}
						else if (StringUtil.isEmpty(result))
						{
							// video URL is not valid
							Toast.makeText(VideoPlayerActivity.this, "Video URL is not valid", Toast.LENGTH_SHORT).show();
							finish();
						}
						else
						{
							// Setting the URI starts preparation; onPrepared then hides the
							// overlay and starts playback.
							mVideoView.setVideoURI(Uri.parse(result));
							mVideoView.requestFocus();
						}
					};
				}.execute(video);
			}
			else
			{
				finish();
			}
		}
	}
	
	/**
	 * Reuses a single dialog: built on the first call, only shown again later.
	 */
	public void showLoading()
	{
		if (mProgressDialog == null)
		{
			mProgressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, true);
			// Overrides the cancelable true passed to show, so the user cannot dismiss the dialog
			// with back.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setOnDismissListener(new OnDismissListener()
			{
				public void onDismiss(DialogInterface dialog)
				{
					return;
				}
			});
		}
		else
		{
			// Showing again can throw, for example when the window is gone; the error is
			// swallowed.
			try
			{
				mProgressDialog.show();
			}
			catch (Exception e)
			{
			}
		}
	}

	public void hideLoadingDialog()
	{
		// Dismisses only while the dialog is up and the activity is not finishing.
		if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing())
		{
			try
			{
				mProgressDialog.dismiss();
			}
			catch (Exception e)
			{
			}

		}
	}

	public void onMediaControllerShow(VideoController controller, int visibility)
	{
		mControlsAddons.setVisibility(View.VISIBLE);
		// The controller has a parent only once it has been shown, so the bar is attached here on
		// the first show and then just toggled.
		if (mControlsAddons.getParent() == null)
		{
			ViewParent parent = mControls.getParent();
			if (parent instanceof ViewGroup)
			{
				ViewGroup parentViewGroup = (ViewGroup) parent;
				parentViewGroup.addView(mControlsAddons);
			}
		}
	}

	public void onMediaControllerHide(VideoController controller)
	{
		mControlsAddons.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides the loading overlay; playback starts only if the screen was not locked when
	 * preparation finished.
	 */
	public void onPrepared(MediaPlayer mediaPlayer)
	{
		Log.d(TAG, "onPrepared");
		mInfoLayout.setVisibility(View.INVISIBLE);
		if(isUserScreenUnlock){
			mediaPlayer.start();
		}
	}

	// Begin special controls for post-play info handling

	private Runnable mCountdownRunnable = null;
	/**
	 * Seconds left on the end screen; 5 at start, 0 triggers nextVideo, and a negative value means
	 * cancelled by replay.
	 */
	private int mCountdownValue = 5;

	private void showEndInfo()
	{
		// The end view is filled with the item that just finished, before the countdown text is
		// set.
		populateEndView();
		mEndLayout.setVisibility(View.VISIBLE);
		mMoreLayout.setVisibility(View.INVISIBLE);
		mInfoLayout.setVisibility(View.INVISIBLE); // Hide info layout so
													// both info and end areas
													// don't show at the same
													// time
		startNextCountdown();
	}

	private void startNextCountdown()
	{
		// Reset to 5 on each end screen, and the first tick is posted one second later.
		mCountdownValue = 5;
		populateCountdownText();
		// One Runnable is made and reused, so removeCallbacks with this same object can cancel any
		// queued tick.
		if (mCountdownRunnable == null)
		{
			mCountdownRunnable = new Runnable()
			{
				public void run()
				{
					secondCountdown();
				}
			};
		}
		// Posted on the end view's handler, which runs on the UI thread.
		mEndLayout.postDelayed(mCountdownRunnable, 1000);
	}

	private void nextVideo()
	{
		// No upper check here; playVideo finishes the activity when the index reaches size().
		mPlaylistIndex++; // Go to the next playlist index, playVideo() will
							// handle if past the end
		playVideo(); // Play the video we skipped to
	}

	private void previousVideo()
	{
		// At the first item going back restarts the current video instead of moving.
		if (mPlaylistIndex > 0)
		{
			mPlaylistIndex--;
			playVideo();
		}
		else
		{
			mVideoView.seekTo(0);
		}
	}

	private void populateCountdownText()
	{
		// Only the last item gets the close message: with 3 items, index 2 shows "Player will
		// close in 5 seconds", while a count of 1 drops the "s".
		if (mPlaylistIndex + 1 != mPlaylist.size())
		{
			mEndCountdown.setText(String.format("Your next video will begin in %d second%s", mCountdownValue, (mCountdownValue != 1 ? "s" : "")));
		}
		else
		{
			mEndCountdown.setText(String.format("Player will close in %d second%s", mCountdownValue, (mCountdownValue != 1 ? "s" : "")));
		}
	}

	private void secondCountdown()
	{
		// Tick sequence from 5: 4, 3, 2, 1 each repost; at 0 the end screen hides and nextVideo
		// runs.
		mCountdownValue--;
		populateCountdownText();
		if (mCountdownValue > 0)
		{
			mEndLayout.postDelayed(mCountdownRunnable, 1000);
		}
		else if (mCountdownValue == 0)
		{
			// On the last item, nextVideo raises the index to size() and playVideo finishes the
			// activity.
			mEndLayout.setVisibility(View.INVISIBLE);
			nextVideo();
		}
	}

	public void onCompletion(MediaPlayer player)
	{
		Log.d(TAG, "onCompletion");

		// Completion always shows the end screen; moving on is left to the countdown or the user.
		showEndInfo();
	}
	
	/**
	 * Hands the list over through ContentProvider rather than the intent, and sends only the
	 * position and ref as extras.
	 */
	public static void startVideoPlayer(Activity activity, int videoPosition, List<Item> videoFeed, String ref)
	{
		ContentProvider.get(activity).setPlaylist(videoFeed);
		Intent intent = new Intent(activity, VideoPlayerActivity.class);
		intent.putExtra(VIDEO_POSITION, videoPosition);
		intent.putExtra(REF, ref);
		activity.startActivity(intent);
	}

	public void tagVideoStopEvent(String title) {
		((CoreApplication) getApplication()).getLocalyticsSession().open();
		Map<String, String> event;
		event = new HashMap<String, String>();
		event.put("VIDEO PLAYED TITLE", title);
		int n = ((CoreApplication) getApplication()).getCurrentPage();
		// The page is sent with a prefix, for example page 3 becomes "n - 3".
		event.put("N - PAGE", "n - " + String.valueOf(n));
		// Reads the position stored in the application, which positionThread keeps writing.
		event.put("STOP TIME",String.valueOf(((CoreApplication) getApplication()).getCurrentVideoPosition()));
		((CoreApplication) getApplication()).getLocalyticsSession().tagEvent("VIDEO PLAYED STOP", event);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Only signals the loop to stop; the thread ends on its next check of the flag.
		if (positionThread != null)
		{
			positionThreadRunning = false;
		}
		// Removes any queued tick so a countdown cannot call nextVideo after destruction.
		if (mEndLayout != null)
		{
			mEndLayout.removeCallbacks(mCountdownRunnable);
		}
		// Uses the title currently shown in the info overlay as the stopped video's title.
		String videoTitle = mInfoTitle.getText().toString(); // Grab the title of video (for the tagVideoStopEvent)
		tagVideoStopEvent(videoTitle);

		// Unregistering the BroadcastReceiver which is registered in the
		// onCreate()
		Log.v("$$$$$$", "In Method: onDestroy()");
		if (mLockScreenReceiver != null) {
			unregisterReceiver(mLockScreenReceiver);
			mLockScreenReceiver = null;
		}

	}

	// Tracks whether the screen is locked, so that playback does not start
	// while it is
	
	public class ScreenReceiver extends BroadcastReceiver {
		 
	 	public void onReceive(Context context, Intent intent) {
		 	// isUserScreenUnlock is static, so the value is shared by every instance and outlives
		 	// this activity.
		 	if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
		        Log.v("$$$$$$","In Method:  ACTION_SCREEN_OFF");
		        // While false, onPrepared prepares but does not start playback.
		        isUserScreenUnlock = false;
		        
		    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
		        Log.v("$$$$$$","In Method:  ACTION_SCREEN_ON");
		    } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
		         Log.v("$$$$$$","In Method:  ACTION_USER_PRESENT");
		         // USER_PRESENT arrives after the keyguard is dismissed, so playback can start
		         // again from the next onPrepared.
		         isUserScreenUnlock = true;
		    }
 	}

		
	} 
}
