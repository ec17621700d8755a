/*
 * Shows one quote with its video thumbnail and fetches a new random quote at start, on a button
 * tap, or when the device is shaken while the quote tab is showing. onRandomQuoteClick asks the
 * content provider for a quote, which comes back through success. success fades the scroll view
 * out, fills the thumbnail, quote and byline from mCurrentQuote, then fades it back in. The play,
 * share and menu-share actions all read mCurrentQuote and do nothing while it is null. Both share
 * paths shorten links in an AsyncTask and open the share chooser once it finishes.
 */
package com.mirivan.android.thedailyshow;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.imageloader.ImageLoader;
import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.common.util.MTVNImages;
import com.mirivan.android.common.util.StringUtil;
import com.mirivan.android.social.ShareUtils;
import com.mirivan.android.social.ShareUtils.OnShareSuccess;
import com.mirivan.android.social.bitly.BitlyV3Shortener;
import com.mirivan.android.social.common.ShareMessage;
import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.MediaGroup;
import com.mirivan.android.thedailyshow.content.quote.bo.Quote;
import com.mirivan.android.thedailyshow.content.quote.bo.Video;
import com.mirivan.android.thedailyshow.util.ShareMessageBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuoteActivity extends FragmentActivity implements ISuccess<Quote> {

	/**
	 * Five M's give the full month name in the US locale, followed by a two-digit day and a
	 * four-digit year.
	 */
	private static final String NEW_DATE_FORMAT = "MMMMM dd, yyyy";
	public static final SimpleDateFormat NEW_DATE_FORMATTER = new SimpleDateFormat(NEW_DATE_FORMAT, Locale.US);

	private SensorManager mSensorManager;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity

	private ImageView thumbnailView;

	/**
	 * Null until the first success call; set there and read by the deferred fade runnable, play
	 * and both share paths.
	 */
	private Quote mCurrentQuote;
	
	/**
	 * Milliseconds of the last shake-triggered load, or of the last sensor event seen while
	 * another tab was showing; shakes within 5000 ms of it are ignored.
	 */
	private long lastUpdate = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Localytics 
		((CoreApplication)getApplication()).getLocalyticsSession().open(); 
		((CoreApplication)getApplication()).getLocalyticsSession().tagScreen("Quote Activity");
		((CoreApplication)getApplication()).getLocalyticsSession().upload();
		
		setContentView(R.layout.quote);
		((MainTabActivity) getParent()).setQuoteActivity(this);

		thumbnailView = ((ImageView) findViewById(R.id.bigThambnail));
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Height is 16:9 of the screen width, divided before multiplying: a width of 1080 gives
		// 1080/16 = 67, times 9 = 603 rather than 607.
		thumbnailView.setLayoutParams(new RelativeLayout.LayoutParams(width, ((width / 16) * 9)));
		findViewById(R.id.imageContainer).setLayoutParams(new LinearLayout.LayoutParams(width, ((width / 16) * 9)));

		// The first quote is requested before the accelerometer is set up.
		onRandomQuoteClick(null);
		
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		// Starting both readings at gravity makes the first delta near zero; starting from 0 would
		// give a first delta of about 9.8, which is above the shake threshold of 2.
		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
		
		ScrollView sv = (ScrollView)findViewById(R.id.scrollView);
		sv.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		
		// From and to x are both 100, so the view is held 100 px over with no visible motion,
		// restarting every 50 ms without end.
		TranslateAnimation moveLefttoRight = new TranslateAnimation(100, 100, 0, 0);
	    
	    moveLefttoRight.setDuration(50);
	    
	    moveLefttoRight.setRepeatCount(Animation.INFINITE);
	    
	    moveLefttoRight.setRepeatMode(Animation.RESTART);
	    
	    moveLefttoRight.setInterpolator(this, android.R.anim.linear_interpolator);

	    findViewById(R.id.fake).startAnimation(moveLefttoRight);
		
	
	}

	@Override
	public void success(final Quote quote) {
		// Stored before the fade, and the fade-end runnable reads the field, so a second success
		// during a fade shows the later quote.
		mCurrentQuote = quote;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
				scrollView.fullScroll(ScrollView.FOCUS_UP);                        			
			}
		});

		// Same scroll view as above; it is faded out, filled and faded back in.
		final View container = findViewById(R.id.scrollView);
		Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		// fillAfter keeps the view faded out until it is made invisible in onAnimationEnd.
		animation.setFillAfter(true);
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				container.setVisibility(View.INVISIBLE);
				// The refill is posted so it runs after the view has been hidden.
				container.post(new Runnable() {

					@Override
					public void run() {

						// The placeholder background shows until the image loads or fails.
						thumbnailView.setBackgroundResource(R.drawable.ph_big_background);
						String url = mCurrentQuote.getVideo().getThumbnail();
						if (!StringUtil.isEmpty(url)) {
							
							int imageWidth;
							
							// HD thumbnails fill the view width, others get a 4:3 width from the view height
							if( mCurrentQuote.getVideo().isHdThumbnail() ) {
								imageWidth = thumbnailView.getWidth();
							}
							 else {
								// Non-HD thumbnails are requested 4:3 from the view height, e.g. a
								// height of 405 gives 540.
								imageWidth = (thumbnailView.getHeight() * 4) / 3;
							 }
							
							// The requested URL is sized to imageWidth; the callback then picks
							// crop or inside scaling and the matching background by the HD flag.
							ImageLoader.get(QuoteActivity.this).bind(thumbnailView,
									MTVNImages.convertComedyCentralImage(url, imageWidth), new ImageLoader.Callback() {

										@Override
										public void onImageError(ImageView view, 
												String url, Throwable exception) {
											
											thumbnailView.setImageDrawable(null);
										}

										@Override
										public void onImageLoaded(ImageView view, String url) {
											if( mCurrentQuote.getVideo().isHdThumbnail() ) {
												thumbnailView.setScaleType(ScaleType.CENTER_CROP);
												thumbnailView.setBackgroundResource(R.drawable.ph_big_background);
											} else {
												thumbnailView.setScaleType(ScaleType.CENTER_INSIDE);
												thumbnailView.setBackgroundResource(R.drawable.ph_3_4_quote);
											}
										}

									});
						} else {
							thumbnailView.setImageDrawable(null);
						}

						TextView quote = (TextView) findViewById(R.id.quote);
						// The body is wrapped in literal double quotes.
						quote.setText("\"" + mCurrentQuote.getBody() + "\"");

						TextView info = (TextView) findViewById(R.id.info);
						// The byline is author, intro and formatted date, separated by single
						// spaces.
						info.setText(mCurrentQuote.getAuthor() + " " + mCurrentQuote.getIntro() + " "
								+ NEW_DATE_FORMATTER.format(mCurrentQuote.getDate()));

						container.setVisibility(View.VISIBLE);
						Animation animation = AnimationUtils.loadAnimation(QuoteActivity.this, android.R.anim.fade_in);
						animation.setFillAfter(true);
						animation.setDuration(500);
						animation.setInterpolator(new DecelerateInterpolator());
						container.startAnimation(animation);

					}
				});

			}
		});

		container.startAnimation(animation);

	}

	/**
	 * Wraps the quote's video in a single Item and starts the player at index 0 of that one-item
	 * list.
	 */
	public void onPlayClick(View view) {
		if (mCurrentQuote != null) {
			Video v = mCurrentQuote.getVideo();
			Item item = new Item();
			MediaGroup mediaGroup = new MediaGroup();
			mediaGroup.setContent(v.getLimelightUrl());
			mediaGroup.setThumbnail(v.getThumbnail());
			mediaGroup.setTitle(v.getTitle());
			item.setDescription(mCurrentQuote.getBody());
			item.setGuid(v.getId());
			item.setLink(v.getLink());
			item.setMediaGroup(mediaGroup);
			item.setTitle(v.getTitle());
			List<Item> items = new ArrayList<Item>();
			items.add(item);

			VideoPlayerActivity.startVideoPlayer(QuoteActivity.this, 0, items, "The_Daily_Show_Headlines_App_Android_Quotes_Clips_Mobile_App");

		}
	}
	
	public void onShareClick(View view) {

	    if(mCurrentQuote != null){

	      // Shortening goes over the network, so it and the message are made off the UI thread;
	      // the share dialog opens back on it.
	      new AsyncTask<Object, Object, ShareMessage>() {

	        @Override
	        protected ShareMessage doInBackground(Object... unused) {
	          // If building or using the shortener fails, the error is logged and the unshortened
	          // link is kept.
	          BitlyV3Shortener shortener = null;
	          String link = mCurrentQuote.getVideo().getLink();
	        
	          try {
	            shortener = new BitlyV3Shortener(QuoteActivity.this);
	          } catch (Exception e){
	            Log.d(VideoPlayerActivity.class.getSimpleName(), "Error during initialization of shortener", e);
	          }      
	      
	          if(shortener != null){
	            try {
	              String shortenedUrl = shortener.shorten(link);
	              // A null or blank shortened result leaves the original link in place.
	              if(shortenedUrl != null && shortenedUrl.trim().length() > 0){
	                link = shortenedUrl;
	              }
	            } catch (Exception e){
	              Log.d(VideoPlayerActivity.class.getSimpleName(), "Error during shortening", e);
	            }      
	          }
	      
	          // The static appArea is set before the message is built and is read again in the
	          // Flurry event name.
	          ShareMessageBuilder.appArea = "Quotes";
	          return ShareMessageBuilder.createVideoShareMessage(QuoteActivity.this, mCurrentQuote.getVideo().getTitle(), link, mCurrentQuote.getBody(), mCurrentQuote.getVideo().getThumbnail());
	        }

	        @Override
	        protected void onPostExecute(ShareMessage message) {
	          ShareUtils.share(QuoteActivity.this, message, R.string.share_title, new OnShareSuccess() {
	          
	            @Override
	            public void onShareSuccess(String networkName) {
	    	  
	      	 // Flurry share event
	      		FlurryAgent.onEvent("Share" + mCurrentQuote.getVideo().getTitle() + " Video " + ShareMessageBuilder.appArea + "Quotes");

	            //Localytics
	    		
	      	  tagVideoQuoteShareEvent(mCurrentQuote.getVideo().getTitle(), mCurrentQuote.getBody());

	    			
	    			
	              Log.v("SHARED A QUOTE", "SHARED A QUOTE");
	            }
	          });
	        }
	      }.execute();
	    }
	}  
	
	// Localytics event tagging
	public void tagVideoQuoteShareEvent(String videoTitle, String quoteBody) {

		((CoreApplication)getApplication()).getLocalyticsSession().open();

		// Values sent with the Localytics event: video title, current page and quote body.
		Map<String, String> values = new HashMap<String, String>();
		values.put("VIDEO QUOTE TITLE", videoTitle);
		int n = ((CoreApplication) getApplication()).getCurrentPage();
		// A page of 3 is stored as "n - 3".
		values.put("N PAGE","n - " + String.valueOf(n));
		values.put("QUOTE BODY", quoteBody);

		((CoreApplication)getApplication()).getLocalyticsSession().tagEvent("QUOTE BODY", values);

		} 
	
	
	public void onRandomQuoteClick(View view) {
		// The loading view is handed to the provider, and this activity serves as both the context
		// and the ISuccess callback that receives the quote.
		ContentProvider.get(QuoteActivity.this).getRandomQuoteFeed(findViewById(R.id.loading), QuoteActivity.this, QuoteActivity.this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		// Handles only the share-quote item, and only once a quote has loaded; every other item
		// goes to the superclass.
		if(item.getItemId() == R.id.shareQuote && mCurrentQuote != null){	
		    	
			// Shortening goes over the network, so it and the message are made off the UI thread;
			// the share dialog opens back on it.
			new AsyncTask<Object, Object, ShareMessage>() {

				@Override
				protected ShareMessage doInBackground(Object... unused) {
				    	//shorten the app URL
						String appString = getString(R.string.market_url);

						BitlyV3Shortener appShort = new BitlyV3Shortener(QuoteActivity.this);

						if (appShort != null) {
							try {
								String appShortUrl = appShort.shorten(appString);
								if (appShortUrl != null && appShortUrl.trim().length() > 0) {
									appString = appShortUrl;
								}
							} catch (Exception e) {
						
							}
						}
		    	
				      // The video link goes through the same shortener; failures are logged and
				      // the long link is kept.
				      String link = mCurrentQuote.getVideo().getLink();
		      
				      try {
				        String shortenedUrl = appShort.shorten(link);
				        if(shortenedUrl != null && shortenedUrl.trim().length() > 0){
				          link = shortenedUrl;
				        }
				      } catch (Exception e){
				        Log.d(VideoPlayerActivity.class.getSimpleName(), "Error during shortening", e);
				      }      
		      
				      // The quote message carries author, body, video link and app link.
				      return ShareMessageBuilder.createQuoteShareMessage(QuoteActivity.this, mCurrentQuote.getAuthor(), mCurrentQuote.getBody(), link, appString);
				}

				@Override
				protected void onPostExecute(ShareMessage message) {
				      // Here appArea is set only after the message has been built in
				      // doInBackground.
				      ShareMessageBuilder.appArea = "Quotes";
				      ShareUtils.share(QuoteActivity.this, message, R.string.share_title, new OnShareSuccess() {
	          
			          @Override
			          public void onShareSuccess(String networkName) {
			            Log.v("SHARED A QUOTE", "SHARED A QUOTE");
			          }
			        });
				}
			}.execute();
		      
		  // True marks the menu item as handled.
		  ret = true;
		} else{
			ret = super.onOptionsItemSelected(item);
		}

	  return ret;    
	}

	@Override
	protected void onPause() {
		super.onPause();
		// No accelerometer events arrive while paused; onResume registers the listener again.
		mSensorManager.unregisterListener(mSensorListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			// Magnitude of the acceleration vector, about 9.8 at rest.
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			// Each event keeps 90% of the old value and adds the change; at rest it decays toward
			// 0, while a jump from 9.8 to 13 adds 3.2 and crosses the threshold.
			mAccel = mAccel * 0.9f + delta;
			
			// While another tab is showing, lastUpdate keeps moving forward, so shakes right after
			// switching to the quote tab wait out the 5000 ms window.
			if (!((MainTabActivity)getParent()).isQuoteTab())
				lastUpdate = System.currentTimeMillis();
			else {
			
			// A shake is a smoothed value above 2 at least 5000 ms after the last update.
			if (mAccel > 2 && (System.currentTimeMillis() - lastUpdate > 5000)) {
					onRandomQuoteClick(null);
					lastUpdate = System.currentTimeMillis();
				}
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

}
