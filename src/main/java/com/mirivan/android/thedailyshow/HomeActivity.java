/*
 * Runs the home screen, which switches between a date-tabbed pager of recent episodes plus guest
 * items and a most-popular fragment. onCreate wires the views, registers with the hosting
 * MainTabActivity for ticker text and requests the most recent feed with this activity as its
 * callback. success then builds the adapter, fetches guests, and hands off to applySettings, whose
 * startup target picks the first page or mode. isLoad records whether the recent feed has arrived,
 * so a later tap either refetches or only switches views. Sharing shortens the item link in the
 * background, then opens a share dialog.
 */
package com.mirivan.android.thedailyshow;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;
import com.mirivan.android.adcalls.AdCallView;
import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.social.ShareUtils;
import com.mirivan.android.social.bitly.BitlyV3Shortener;
import com.mirivan.android.social.common.ShareMessage;
import com.mirivan.android.thedailyshow.adapter.MostRecentFragmentAdapter;
import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.guest.bo.GuestItem;
import com.mirivan.android.thedailyshow.content.mostvideos.IMostFragmentItem;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.GroupByDate;
import com.mirivan.android.thedailyshow.content.mostvideos.bo.Item;
import com.mirivan.android.thedailyshow.content.settings.bo.StartupTarget;
import com.mirivan.android.thedailyshow.fragment.GuestReminderFragment;
import com.mirivan.android.thedailyshow.fragment.MostPopularFragment;
import com.mirivan.android.thedailyshow.util.ShareMessageBuilder;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends XFragmentActivity implements ISuccess<List<GroupByDate>> {
    private ViewPager                mTabPager;
    private TabPageIndicator         mTabIndicator;
    private Button                   mMostPopularButtom;
    private Button                   mMostRecentButtom;
    private MostRecentFragmentAdapter mAdapter;
    private View                     mostRecentContainer;
    private View                     mostRecentLoadingView;
    /**
     * Set to true only in success, so it stays false until the recent feed has loaded at least
     * once.
     */
    private boolean					 isLoad 				= false;
    /**
     * Set when adding the popular fragment throws, and cleared in onPostResume, which retries the
     * switch to the popular view once.
     */
    private boolean                  isRefreshMostPopular   = false;
    private AdCallView adCall;
    private static final String TAG_AD_CLICKED = "AD CLICKED";
    /**
     * Milliseconds per ticker character, used in both duration formulas of the ticker animation.
     */
    private static final long SPEED = 222l;
    private LinearLayout ads;
    /**
     * Created on the first switch to the popular view and reused after that; it is reset to null
     * only if its add transaction fails.
     */
    private MostPopularFragment mMostPopularFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
        setContentView(R.layout.home);
        
        // Localytics screen tagging
        ((CoreApplication)getApplication()).getLocalyticsSession().open();
        ((CoreApplication)getApplication()).getLocalyticsSession().tagScreen("Home Activity");
		((CoreApplication)getApplication()).getLocalyticsSession().upload();
		
		adCall = (AdCallView) findViewById(R.id.adcall);
		// The listener logs each touch event it receives, not only completed clicks, and returns
		// false so the ad view still handles the touch itself.
		adCall.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((CoreApplication)getApplication()).getLocalyticsSession().open();
		        ((CoreApplication)getApplication()).getLocalyticsSession().tagEvent(TAG_AD_CLICKED);
				String breadcrumb = "Breadcrumb: Ad successfully clicked for HomeActivity";
				Crittercism.leaveBreadcrumb(breadcrumb);
				return false;
			}

		});
		
        mTabPager = (ViewPager) findViewById(R.id.tabPager);
        mTabIndicator = (TabPageIndicator) findViewById(R.id.tabIndicator);
        // Each selected page is tagged for analytics and stored as the current page on
        // CoreApplication.
        mTabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((CoreApplication)getApplication()).getLocalyticsSession().open();
                ((CoreApplication)getApplication()).getLocalyticsSession().tagScreen("Page n - " + position);
                ((CoreApplication)getApplication()).getLocalyticsSession().upload();
                ((CoreApplication)getApplication()).setCurrentPage(position);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // tab button
        mMostRecentButtom = (Button) findViewById(R.id.btnMostRecent);
        // Most Recent starts selected, so the recent container is the default view before any
        // settings arrive.
        mMostRecentButtom.setSelected(true);
        mMostPopularButtom = (Button) findViewById(R.id.btnPopular);

        mostRecentContainer = findViewById(R.id.mostRecentContainer);
        mostRecentLoadingView = mostRecentContainer.findViewById(R.id.loading);
        // This activity must be hosted inside a MainTabActivity; the cast and later getParent
        // calls depend on it.
        final MainTabActivity parent = (MainTabActivity)getParent();
        parent.setHomeActivity(this);
        parent.setOnTickerTextHandler(new ISuccess<Spanned>() {
			
			@Override
			public void success(Spanned tickerText) {
				TextView tv = (TextView)findViewById(R.id.ticker);
				Typeface tf = Typeface.createFromAsset(HomeActivity.this.getAssets(), "fonts/digital_7_italic.ttf");
				tv.setTypeface(tf);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)tv.getLayoutParams();
				
				Display display = getWindowManager().getDefaultDisplay();
				int dw = display.getWidth();
				int symbolW = UiUtil.getDp(HomeActivity.this, 8);
				// Text width is estimated at 8dp per character. For example, with dw 480, symbolW
				// 16 and 50 characters, textW is 800 and margin is 160, so negative margins of 160
				// on each side widen the view to fit the text.
				int textW = tickerText.length() * symbolW;
				int margin = 0;
				if(dw < textW) {
					margin = ((textW - dw) / 2);
					layoutParams.setMargins(-margin, 0, -margin, 0);
				}
				tv.setText(tickerText);
				
				// With that example, the text moves from about 586.7 to about -586.7 pixels,
				// starting off one edge and ending off the other.
				TranslateAnimation animation = new TranslateAnimation(
						dw + margin / 1.5f, -dw - margin / 1.5f,
						0,0);
				// A text that fits (margin 0) takes dw / (symbolW*1.5) * SPEED * 1.5, so
				// 480/24*222*1.5 gives 6660 ms. A wider text takes length*SPEED, so 50 characters
				// take 11100 ms.
				animation.setDuration(margin == 0 ? (int)((dw / (symbolW* 1.5f) * SPEED) * 1.5f) : tickerText.length() * SPEED);
				animation.setRepeatCount(Animation.INFINITE);
				animation.setRepeatMode(Animation.RESTART);
				animation.setInterpolator(HomeActivity.this,
						android.R.anim.linear_interpolator);
				tv.startAnimation(animation);
				// The same animation object also drives the fake view, so both move in step.
				findViewById(R.id.fake).startAnimation(animation);
				findViewById(R.id.tickerContainer).setVisibility(View.VISIBLE);
			}
		});
        // Requested only after the handler above is registered, so the text has somewhere to go
        // when it arrives.
        parent.requestTickerText();

        // The loading view, context and callback are all passed in; this activity's success
        // receives the grouped episodes.
        ContentProvider.get(this).getMostRecentFeed(mostRecentLoadingView, this, this);
    }

    @Override
	public void success(List<GroupByDate> result) {
    	// Date groups fill the first pages, and guests are appended after them. With three groups
    	// this is 2, and page 3 is the first guest. An empty result gives -1.
    	final int lastEpisodesIndex = (result.size()-1);
    	isLoad = true;
		mAdapter = new MostRecentFragmentAdapter(getSupportFragmentManager(), result);
		mTabPager.setAdapter(mAdapter);
		mTabIndicator.setViewPager(mTabPager);
		ContentProvider.get(this).getGuestList(mostRecentLoadingView,
				this, new ISuccess<List<GuestItem>> (){
					@Override
					public void success(List<GuestItem> guestResult) {
						if(mAdapter!=null && guestResult!=null){
							List<IMostFragmentItem> list = mAdapter.getList();
							// If every guest is already in the list, nothing is appended. This
							// keeps the pages from being doubled when the guests are delivered
							// again.
							if(!list.containsAll(guestResult)) {
								list.addAll(guestResult);
								mAdapter.notifyDataSetChanged();
								mTabIndicator.notifyDataSetChanged();
							}
						}
						Log.v("Adapter", "Get Item");
						applySettings(lastEpisodesIndex, guestResult);
					}
		},
        new Runnable() {
            @Override
            public void run() {
                applySettings(lastEpisodesIndex, null);
            }
        });

    }

    public void applySettings(final int lastEpisodesIndex, final List<GuestItem> guestResult) {
        ContentProvider.get(this).getSettingFeed(this, new ISuccess<StartupTarget>() {
            @Override
            public void success(StartupTarget startupTarget) {
                Log.d("loader", "apply setting data" + startupTarget.getScreen());
                StartupTarget.Screen screen = startupTarget.getScreen();
                // The loading view stays visible until the settings feed answers, not just until
                // the episodes arrive.
                mostRecentLoadingView.setVisibility(View.GONE);

                if(screen == StartupTarget.Screen.RecentEpisode) {
                    mTabIndicator.setCurrentItem(lastEpisodesIndex);
                    mTabPager.setCurrentItem(lastEpisodesIndex);
                    setMostRecentSelected();
                } else if(screen == StartupTarget.Screen.Popular) {
                    onMostPopularClick(null);
                } else if(screen == StartupTarget.Screen.RecentGuest) {
                    // The near-premiere guest index is taken relative to the first guest page.
                    // With lastEpisodesIndex 2 and guest index 1, page 4 is selected. Without an
                    // index, the first guest (page 3) is chosen, or page 2 when there are no
                    // guests.
                    Integer itemToSelect = null;
                    if(startupTarget.getNearPremier() != null) {
                        itemToSelect = startupTarget.getNearPremier().getGuestIndex();
                    }
                    if(itemToSelect == null) {
                        if (guestResult == null || guestResult.isEmpty()){
                            mTabIndicator.setCurrentItem(lastEpisodesIndex);
                            mTabPager.setCurrentItem(lastEpisodesIndex);
                        } else {
                            mTabIndicator.setCurrentItem(lastEpisodesIndex + 1);
                            mTabPager.setCurrentItem(lastEpisodesIndex + 1);
                        }
                    } else {
                        mTabIndicator.setCurrentItem(lastEpisodesIndex + itemToSelect + 1);
                        mTabPager.setCurrentItem(lastEpisodesIndex + itemToSelect + 1);
                    }
                    setMostRecentSelected();
                } else {
                    setMostRecentSelected();
                }
            }
        });

    }
	public void onMostRecentClick(View view) {
		// The Flurry timed event for the popular view is ended and the recent one started, so time
		// spent in each mode is measured separately.
		FlurryAgent.endTimedEvent("TimedMostPopular");
		FlurryAgent.onEvent("click_most_recent_button");
		FlurryAgent.logEvent("TimedMostRecent", true);

        // Before the first load, a tap refetches the feed, and its success rebuilds the adapter
        // and reapplies the settings. After that, the tap only switches views.
        if (!isLoad) {
            ContentProvider.get(this).getMostRecentFeed(mostRecentLoadingView, this, this);
        } else {
            setMostRecentSelected();
        }
	}

    /**
     * Hides the popular fragment container, shows the pager and indicator, and tells the parent
     * that the recent mode is active.
     */
    public void setMostRecentSelected() {
        mMostRecentButtom.setSelected(true);
        mMostPopularButtom.setSelected(false);

        findViewById(R.id.fragmentContent).setVisibility(View.GONE);
        mostRecentContainer.setVisibility(View.VISIBLE);
        mTabIndicator.setVisibility(View.VISIBLE);
        mTabPager.setVisibility(View.VISIBLE);

		((MainTabActivity)getParent()).requestMostRecent();
    }

	/**
	 * The view argument is unused, so internal callers pass null.
	 */
	public void onMostPopularClick(View view) {
		FlurryAgent.endTimedEvent("TimedMostRecent");
		FlurryAgent.onEvent("click_most_popular_button");
		FlurryAgent.logEvent("TimedMostPopular", true);

		mMostPopularButtom.setSelected(true);
		mMostRecentButtom.setSelected(false);

        if(mMostPopularFragment == null) {
            mMostPopularFragment = new MostPopularFragment();
            try {
                // A fragment commit after the activity's state has been saved throws
                // IllegalStateException. The catch clears the fragment and sets the flag so
                // onPostResume can try again.
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentContent, mMostPopularFragment).commit();
            } catch (IllegalStateException ex) {
                mMostPopularFragment = null;
                isRefreshMostPopular = true;
                Crittercism.logHandledException(ex);
            }
        } else {
            // An existing fragment is only notified that it is visible again; it is not re-added.
            mMostPopularFragment.onVisible(this);
        }

        findViewById(R.id.fragmentContent).setVisibility(View.VISIBLE);
        mostRecentContainer.setVisibility(View.GONE);
		mTabIndicator.setVisibility(View.GONE);
		mTabPager.setVisibility(View.GONE);
        ((MainTabActivity) getParent()).requestMostPopular();

	}

	public boolean isMostRecentSelected() {
		return mMostRecentButtom.isSelected();
	}

	@Override
	public void onBackPressed() {
		// close guest reminder fragment (if is open)
		if (GuestReminderFragment.hideIfExists(true)) return;
		super.onBackPressed();
	}
	
	public void onShareClick(View view){
		if (mMostPopularButtom.isSelected()) {
			// appArea is a static field, so it must be set before the message is built in the
			// background task.
			ShareMessageBuilder.appArea = "MostPopular";
		} else {
			ShareMessageBuilder.appArea = "MostRecent";
		}

		// The tapped view must carry the Item in its tag; the link, title, description and
		// thumbnail all come from it.
		final Item item = (Item) view.getTag();

		// Shortening goes over the network, so it and the message are made off the UI thread; the
		// share dialog opens back on it.
		new AsyncTask<Object, Object, ShareMessage>() {

			// This starts as the full link and is replaced only by a non-blank shortened one, so
			// any failure to create the shortener or to shorten leaves the original link.
			private String shortenedLink = item.getLink();

			@Override
			protected ShareMessage doInBackground(Object... unused) {
				BitlyV3Shortener shortener = null;
				try {
					shortener = new BitlyV3Shortener(HomeActivity.this);
				} catch (Exception e) {
					Log.d(VideoPlayerActivity.class.getSimpleName(), "Error during initialization of shortener", e);
				}
				if (shortener != null) {
					try {
						String s = shortener.shorten(item.getLink());
						if (s != null) {
							if (s.trim().length() > 0) {
								shortenedLink = s;
							}
						}
					} catch (final Exception e) {
						Log.d(VideoPlayerActivity.class.getSimpleName(), "Error during shortening", e);
					}
				}
				return ShareMessageBuilder.createVideoShareMessage(HomeActivity.this,
						item.getTitle(),
						shortenedLink,
						item.getDescription(),
						item.getMediaGroup().getThumbnail());
			}

			@Override
			protected void onPostExecute(ShareMessage message) {
				// This captures the link that went into the message, so the analytics event
				// reports the same link the user shared.
				final String send = shortenedLink;
				ShareUtils.share(HomeActivity.this, message, R.string.share_title,
						new ShareUtils.OnShareSuccess() {

							public String LINK_SHARE_EVENT = "Home: Video Link Share Event";

							// Records the shared title and link as attributes of one analytics
							// event, sent only after ShareUtils reports a successful share.
							public void bitlyShareEvent(String videoTitle, String link) {
								((CoreApplication) getApplication()).getLocalyticsSession().open();
								Map<String, String> values = new HashMap<String, String>();
								values.put("VIDEO TITLE", videoTitle);
								values.put("SHORTENED_LINK", link);
								((CoreApplication) getApplication()).getLocalyticsSession().tagEvent(LINK_SHARE_EVENT, values);

							}

							@Override
							public void onShareSuccess(String shareTarget) {
								bitlyShareEvent(item.getTitle(), send);
							}
						});
			}
		}.execute();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The guest reminder is hidden before the state is saved, so it is not part of the saved
        // fragment state.
        GuestReminderFragment.hideIfExists(false);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        ((CoreApplication)getApplication()).getLocalyticsSession().close();
        ((CoreApplication)getApplication()).getLocalyticsSession().upload();
        super.onPause();
    }
    
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Once the activity has resumed, fragment transactions can be committed again, so the
        // failed switch to the popular view is repeated a single time.
        if(isRefreshMostPopular) {
            isRefreshMostPopular = false;
            onMostPopularClick(null);
        }
    }
}
