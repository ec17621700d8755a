/*
 * Hosts the app's five tabs (home, quote, schedule, extras and an untitled settings tab) and
 * drives the shared header above them. onCreate builds the tabs and asks the content provider for
 * the extras feed, which sets the count badge on the extras tab. Each onResume requests the
 * dynamic feed. Its success callback stores that feed, picks the header image for the current tab,
 * pushes ticker text and shows the roadblock overlay. Tab changes go through onTabChanged, which
 * updates mCurrentTabId, reselects the header image through checkCurrentTab and records analytics.
 * An intent carrying NEED_TO_CLEAR makes the activity finish on resume and relaunch itself from
 * onDestroy.
 */
package com.mirivan.android.thedailyshow;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;
import com.google.android.imageloader.ImageLoader;
import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.social.ShareUtils;
import com.mirivan.android.social.common.ShareMessage;
import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.dynamic.bo.DynamicContent;
import com.mirivan.android.thedailyshow.content.extras.bo.Extra;
import com.mirivan.android.thedailyshow.fragment.GuestReminderFragment;
import com.mirivan.android.thedailyshow.util.ErrorDialogController;
import com.mirivan.android.thedailyshow.util.PreferenceUtils;
import com.mirivan.android.thedailyshow.util.ShareMessageBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the success callback for the dynamic feed and as the image callback for header images.
 * It is also the error handler, whose isShowError lets an error show only for the visible tab.
 */
public class MainTabActivity extends TabActivity implements TabHost.OnTabChangeListener,
ISuccess<DynamicContent>, ImageLoader.Callback, ErrorDialogController.IOnErrorHandler {
    private static final String TAG = "CMTSchedulerMainActivity";
    private static final String CURRENT_TAB_ID = "currentTabId";   
    public static final String TAB_HOME = "tab_home";
    public static final String TAB_EXTRAS = "tab_extras";   
    public static final String TAB_QUOTE = "tab_quote";
    public static final String TAB_SCHEDULE = "tab_schedule";
    public static final String TAB_MORE = "tab_more";
    public static final String NEED_TO_CLEAR = "need_to_clear";
    public static final String SET_TAB = "set_tab";
    private static final String TAG_EVENT_HOME_TAB_CLICKED = "HOME_TAB_CLICKED";
    private static final String TAG_EVENT_EXTRAS_TAB_CLICKED = "EXTRAS_TAB_CLICKED";
    private static final String TAG_EVENT_QUOTES_TAB_CLICKED = "QUOTES_TAB_CLICKED";
    private static final String TAG_EVENT_SEARCH_TAB_CLICKED = "SEARCH_TAB_CLICKED";
    private static final String TAG_EVENT_GUESTS_TAB_CLICKED = "GUESTS_TAB_CLICKED";
    
    /**
     * Tag of the visible tab. It starts at home, is restored from saved state and is replaced in
     * onTabChanged. The header, menu and error logic all read it, and it can become null after a
     * restore that finds no saved key.
     */
    private String mCurrentTabId = TAB_HOME;
    private TabHost mTabHost;
    private DynamicContent mDynamicContent;   
    /**
     * Filled only through setHomeActivity; while it is null, selecting the home tab leaves the
     * header image unchanged.
     */
    private HomeActivity mHomeActivity;
    private QuoteActivity mQuoteActivity;
    private ImageView mDynamicImage;
    private ISuccess<Spanned> onTickerTextHandler;
    private TextView mExtrasIndicator;
    /**
     * Run after every tab change except a change to the schedule tab; when it is null, nothing
     * runs.
     */
    private Runnable tabChangedNotScheduleRunnable;
    /**
     * Set by onNewIntent when NEED_TO_CLEAR arrives. It makes onResume finish instead of loading,
     * and makes onDestroy relaunch the activity with newTab passed as SET_TAB.
     */
    private boolean needRestart = false;
    private String newTab = null;
    /**
     * Home tab indicator kept by createTabSpec, whose local variable of the same name shadows this
     * field, hence the this-qualified assignment there.
     */
    private View indicator; 
    private ImageView mBlockRoadImageView; 
    private View mBlockRoadContainerView;
    
    public Runnable getTabChangedRunnable() {
        return tabChangedNotScheduleRunnable;
    }

    public void setTabChangedRunnable(Runnable tabChangedRunnable) {
    	tabChangedNotScheduleRunnable = tabChangedRunnable;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CoreApplication) getApplication()).getLocalyticsSession().open();
        ((CoreApplication) getApplication()).getLocalyticsSession().tagScreen("Main Tab Activity");
        ((CoreApplication) getApplication()).getLocalyticsSession().upload();
        setContentView(R.layout.tab_host);
        ErrorDialogController.getInstance().setOnErrorHandler(MainTabActivity.this);
        mBlockRoadImageView = (ImageView) findViewById(R.id.blockroadImage);
        mBlockRoadContainerView = findViewById(R.id.blockroadContainer);
        mDynamicImage = (ImageView)findViewById(R.id.dynamicImage);
        mTabHost = getTabHost();
        int imageId = R.drawable.ic_tab_home;
        // If adding the home tab throws, the static GuestReminderFragment.instance is cleared, a
        // fresh MainTabActivity is started and this one finishes; the remaining tabs below are
        // still added to this instance.
        try {
            mTabHost.addTab(createTabSpec(TAB_HOME, getString(R.string.tab_home), imageId, new Intent(this, HomeActivity.class)));
        } catch (Exception e){
            GuestReminderFragment.instance = null;
            startActivity(new Intent(this, MainTabActivity.class));
            finish();
        }
        imageId = R.drawable.ic_tab_quote;
        mTabHost.addTab(createTabSpec(TAB_QUOTE, getString(R.string.tab_quote), imageId, new Intent(this, QuoteActivity.class)));
        imageId = R.drawable.ic_tab_schedule;
        mTabHost.addTab(createTabSpec(TAB_SCHEDULE, getString(R.string.tab_schedule), imageId, new Intent(this, ScheduleActivity.class)));
        imageId = R.drawable.ic_tab_extras;
        mTabHost.addTab(createTabSpec(TAB_EXTRAS, getString(R.string.tab_extras), imageId, new Intent(this, ExtrasActivity.class)));
        imageId = R.drawable.ic_tab_more;
        // A null title makes createTabSpec hide the label, so the settings tab shows only its
        // icon.
        mTabHost.addTab(createTabSpec(TAB_MORE, null, imageId, new Intent(this, SettingsActivity.class)));
        // Restores the tab that was visible before recreation; a bundle without the key leaves
        // mCurrentTabId null, which the null checks elsewhere tolerate.
        if (savedInstanceState != null) {
            mCurrentTabId = savedInstanceState.getString(CURRENT_TAB_ID);
            if (mCurrentTabId != null) {
                mTabHost.setCurrentTabByTag(mCurrentTabId);
            }
        }
        // The listener is attached only after the restore, so setCurrentTabByTag above does not
        // run onTabChanged or its analytics.
        mTabHost.setOnTabChangedListener(this);
        ContentProvider.get(this).getExtrasFeed(null, this, new ISuccess<List<Extra>>(){

            public void success(List<Extra> loaded) {
                // Only a non-empty list updates the badge; a null or empty list leaves the extras
                // indicator as it was inflated.
                if(loaded != null && loaded.size() != 0){
                    updateIndicator(loaded);
                    Crittercism.leaveBreadcrumb("Breadcrumb: TAB CHANGE HANDLED");
                }
            }
        });
        if(getIntent().getStringExtra(SET_TAB) != null){
            
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // read back in onCreate, so a recreated screen keeps its tab
        outState.putString(CURRENT_TAB_ID, mCurrentTabId);
    }

    public void onSearchClick(View v) {
        tagEventSearchTabClicked();
        this.onSearchRequested();
        Crittercism.leaveBreadcrumb("Breadcrumb: SEARCH REQUEST COMPLETED");
    }
    
    /**
     * Does nothing until a quote screen has registered through setQuoteActivity.
     */
    public void onRefreshClick(View v) {
    	if(mQuoteActivity != null) {
    		FlurryAgent.onEvent("ClickQuoteReload");
    		mQuoteActivity.onRandomQuoteClick(null);
    	}
    }
    
    /**
     * Inflates the shared tab layout as the indicator and tags it with the tab id; a null title
     * hides the label. As a side effect it keeps the home indicator and the extras count badge in
     * fields, so updateIndicator depends on the extras tab being created here.
     */
    private TabHost.TabSpec createTabSpec(String tag, String titleResource, int drawable, Intent intent) {
        TabHost.TabSpec spec = mTabHost.newTabSpec(tag);
        View indicator = View.inflate(this, R.layout.tab, null);
        indicator.setTag(tag);
        TextView text = (TextView) indicator.findViewById(R.id.title);
        if (titleResource == null) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(titleResource);
        }
        ImageView icon = (ImageView) indicator.findViewById(R.id.icon);
        icon.setBackgroundResource(drawable);
        if(tag.equals(TAB_HOME)){
            this.indicator = indicator;
        } else if(tag.equals(TAB_EXTRAS)){
            mExtrasIndicator = (TextView) indicator.findViewById(R.id.indicator);
        }
        spec.setIndicator(indicator);
        spec.setContent(intent);
        return spec;
    }
    
    /**
     * Each of these tagEvent methods opens the analytics session and then tags one fixed event
     * name.
     */
    public void tagEventSearchTabClicked(){
        ((CoreApplication) getApplication()).getLocalyticsSession().open();
        ((CoreApplication) getApplication()).getLocalyticsSession().tagEvent(TAG_EVENT_SEARCH_TAB_CLICKED);        
    }
    
    public void tagEventHomeTabClicked(){
        ((CoreApplication) getApplication()).getLocalyticsSession().open();
        ((CoreApplication) getApplication()).getLocalyticsSession().tagEvent(TAG_EVENT_HOME_TAB_CLICKED);        
    }
    
    public void tagEventExtrasTabClicked(){
        ((CoreApplication) getApplication()).getLocalyticsSession().open();
        ((CoreApplication) getApplication()).getLocalyticsSession().tagEvent(TAG_EVENT_EXTRAS_TAB_CLICKED);        
    }
    
    public void tagEventGuestsTabClicked(){
        ((CoreApplication) getApplication()).getLocalyticsSession().open();
        ((CoreApplication) getApplication()).getLocalyticsSession().tagEvent(TAG_EVENT_GUESTS_TAB_CLICKED);        
    }
    
    public void tagEventQuotesTabClicked(){
        ((CoreApplication) getApplication()).getLocalyticsSession().open();
        ((CoreApplication) getApplication()).getLocalyticsSession().tagEvent(TAG_EVENT_QUOTES_TAB_CLICKED);        
    }

    /**
     * Order matters here. The old id is compared first, to end a running timed event when leaving
     * quote or schedule. Only then is mCurrentTabId replaced, before checkCurrentTab and the new
     * timed event read it. Example: going from quote to schedule ends the quote TimedTab and
     * starts a new one with tabName tab_schedule.
     */
    public void onTabChanged(String tabId) {
        ErrorDialogController.getInstance().checkAndShow(tabId);
        if(mCurrentTabId != null && !tabId.equals(mCurrentTabId) && (mCurrentTabId.equals(MainTabActivity.TAB_QUOTE) || mCurrentTabId.equals(MainTabActivity.TAB_SCHEDULE))) {
        	FlurryAgent.endTimedEvent("TimedTab");
        }
        mCurrentTabId = tabId;
        checkCurrentTab();
        if(tabId.equals(TAB_EXTRAS)){
            tagEventExtrasTabClicked();
        }if(tabId.equals(TAB_QUOTE)){
            // the quotes click is tagged by checkCurrentTab above
            findViewById(R.id.refreshQuoteButton).setVisibility(View.VISIBLE);
        } else {
        	findViewById(R.id.refreshQuoteButton).setVisibility(View.GONE);
        }
        // Every tab change logs click_ plus the tab id, for example click_tab_extras.
        FlurryAgent.onEvent("click_"+mCurrentTabId);
        if(mCurrentTabId.equals(MainTabActivity.TAB_QUOTE) || mCurrentTabId.equals(MainTabActivity.TAB_SCHEDULE)) {
        	Map<String, String> params = new HashMap<String, String>();
            params.put("tabName", mCurrentTabId);
            FlurryAgent.logEvent("TimedTab", params, true);
        }
        // The callback runs for every change that does not land on the schedule tab.
        if(tabChangedNotScheduleRunnable != null && !mCurrentTabId.equals(TAB_SCHEDULE)){
            tabChangedNotScheduleRunnable.run();        	
        }
    }
    
    /**
     * Picks the header image for the current tab. Quote binds a random image. Home binds the most
     * recent or the most popular image, following the home screen's selection. Any other tab shows
     * the static logo. success also calls this method, so the quote or home event is tagged again
     * whenever the dynamic feed arrives.
     */
    public void checkCurrentTab() {
        if(mCurrentTabId != null) {
            if(mCurrentTabId.equals(TAB_QUOTE)){
                tagEventQuotesTabClicked();
                requestRandom();
            }else if(mCurrentTabId.equals(TAB_HOME)){
                tagEventHomeTabClicked();
                if (mHomeActivity != null) {
                    if (mHomeActivity.isMostRecentSelected()) { 
                        requestMostRecent(); 
                    } else { 
                        requestMostPopular(); 
                    } 
                }
            } else{
        	showDefaultLogo();
            }
        }
    }
    
    public boolean isQuoteTab() {
    	return mCurrentTabId != null && mCurrentTabId.equals(TAB_QUOTE);
    }
    
    public void setOnTickerTextHandler(ISuccess<Spanned> onTickerTextHandler){
        this.onTickerTextHandler = onTickerTextHandler;
    }

    /**
     * Called when the dynamic feed requested in onResume arrives; the stored content then feeds
     * the header, ticker and roadblock in turn.
     */
    public void success(DynamicContent dynamic) {
        mDynamicContent = dynamic;
        checkCurrentTab();
        requestTickerText();
        applyRoadblock();
    }
    
    /**
     * Shows a roadblock image at most once per URL. The last shown URL is saved in preferences,
     * and a URL already contained in that saved value is skipped. The URL is saved right after
     * binding rather than after loading, so a failed load is not retried on the next feed. The
     * container becomes visible only once the image has loaded, and tapping the image hides it
     * again.
     */
    public void applyRoadblock() {
        if(mDynamicContent != null) {
            final String roadblockUrl = mDynamicContent.getRoadblockUrl();
            String lastRoadblock = PreferenceUtils.getLastRoadblock(this);
            if(roadblockUrl != null && (lastRoadblock == null || !lastRoadblock.contains(roadblockUrl))) {
                ImageLoader.get(this).bind(mBlockRoadImageView, roadblockUrl, new ImageLoader.Callback(){
                	@Override
                	public void onImageError(ImageView view, String url,
                			Throwable error) {
                	}
                	@Override
                	public void onImageLoaded(ImageView view, String url) {
                		mBlockRoadContainerView.setVisibility(View.VISIBLE);
                	}
                });
                mBlockRoadImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FlurryAgent.onEvent("ClickRoadblock");
						mBlockRoadContainerView.setVisibility(View.GONE);
					}
				});
                PreferenceUtils.setLastRoadblock(this, roadblockUrl);
            }
        } 
    }
    
    public void requestTickerText(){
        // Forwards non-null ticker text only to a registered handler; a handler registered after
        // the feed gets nothing until the next success call.
        if(onTickerTextHandler != null && mDynamicContent != null && mDynamicContent.getTickerText() != null){
            onTickerTextHandler.success(mDynamicContent.getTickerText());
        }       
    }
    
    /**
     * A bind result other than OK falls back to the static logo at once; the onImageError and
     * onImageLoaded callbacks also switch the views when loading finishes.
     */
    public void requestMostPopular(){
        if(mDynamicContent != null && mDynamicContent.getMostPopularUrl() != null){
            ImageLoader.BindResult br = ImageLoader.get(this).bind(mDynamicImage, mDynamicContent.getMostPopularUrl(), this);
            if(br!=ImageLoader.BindResult.OK){
                showDefaultLogo();
            }else{
                hideDefaultLogo();
            }
        } else{
            showDefaultLogo();
        }
    }

    /**
     * Besides swapping visibility, it clears the dynamic image's drawable so no earlier header
     * image remains in that view.
     */
    public void showDefaultLogo() {
        findViewById(R.id.staticImage).setVisibility(View.VISIBLE);
        findViewById(R.id.logo).setVisibility(View.VISIBLE);
        mDynamicImage.setVisibility(View.GONE);
        mDynamicImage.setImageDrawable(null);
    }
    
    /**
     * Same pattern as requestMostPopular, using the most recent URL.
     */
    public void requestMostRecent(){
        if(mDynamicContent != null && mDynamicContent.getMostRecentUrl() != null){
            ImageLoader.BindResult br = ImageLoader.get(this).bind(mDynamicImage, mDynamicContent.getMostRecentUrl(), this);
            if(br!=ImageLoader.BindResult.OK){
                showDefaultLogo();
            }else{
                hideDefaultLogo();
            }
        } else{
            showDefaultLogo();
        }
    }

    public void hideDefaultLogo() {
        findViewById(R.id.logo).setVisibility(View.GONE);
        findViewById(R.id.staticImage).setVisibility(View.GONE);
        mDynamicImage.setVisibility(View.VISIBLE);
    }
    
    /**
     * A missing feed or a null random URL both fall back to the static logo.
     */
    public void requestRandom(){
        if(mDynamicContent != null){
            String url = mDynamicContent.getRandomUrl();
            if(url==null){
                showDefaultLogo();
            }else{
                ImageLoader.BindResult br = ImageLoader.get(this).bind(mDynamicImage, url, this);
                if(br!=ImageLoader.BindResult.OK){
                    showDefaultLogo();
                }else{
                    hideDefaultLogo();
                }
            }
        } else{
            showDefaultLogo();
        }
    }

    /**
     * Callbacks for header binds made by the three request methods: an error falls back to the
     * logo, and a completed load shows the dynamic image.
     */
    public void onImageError(ImageView view, String url, Throwable error) {
        showDefaultLogo();
    }

    public void onImageLoaded(ImageView view, String url) {
        hideDefaultLogo();
    }

    
    public void setHomeActivity(HomeActivity homeActivity){
        this.mHomeActivity = homeActivity;
    }
    
    public void setQuoteActivity(QuoteActivity quoteActivity) {
    	this.mQuoteActivity = quoteActivity;
    }
    
    public HomeActivity getHomeActivity(){
        return mHomeActivity;
    }
    
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {   
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);  
    }
 
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// The share-quote item is visible only while the quote tab is current.
    	if (mCurrentTabId != null && mCurrentTabId.equals(TAB_QUOTE)) {
    		menu.findItem(R.id.shareQuote).setVisible(true);
    	} else {
    		menu.findItem(R.id.shareQuote).setVisible(false);
    	}
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        // handle item selection
        if(item.getItemId() == R.id.share) {
        	String message = this.getString(R.string.market_url);        	
       	    	ShareMessage msg = ShareMessageBuilder.createAppShareMessage(this, message);
            ShareMessageBuilder.appArea = "FromMenu";
       	    	ShareUtils.share(this, msg, R.string.share_title, new ShareUtils.OnShareSuccess(){
			@Override
			public void onShareSuccess(String type) {
			}
       	    	});   	    	
       	    	handled = true;           
        }
        
        if(!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    } 
    
    public void onResume(){
        super.onResume();
        // With a restart pending, the activity just finishes and leaves the relaunch to onDestroy.
        // Otherwise it refetches dynamic content on each resume, which ends in success.
        if(needRestart){
            finish();
        }else{
            ContentProvider.get(this).getDynamicFeed(this, this);
            CoreApplication application = (CoreApplication)getApplication();
            application.setFromBackground(true);
        }
    }
    
    public void onDestroy(){
        super.onDestroy();
        // Provider data is cleared on every destroy. With needRestart set, a new task is started
        // with SET_TAB set to newTab, and newTab is then reset.
        ContentProvider.get(this).clearData();
        CoreApplication application = (CoreApplication)getApplication();
        application.setFromBackground(false);
        if(needRestart){
            GuestReminderFragment.instance = null;
            Intent i = new Intent(getApplicationContext(), MainTabActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(SET_TAB, newTab);
            newTab = null;
            startActivity(i);            
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Any intent without NEED_TO_CLEAR cancels a pending restart.
        if(intent.getBooleanExtra(NEED_TO_CLEAR, false)){
            needRestart = true;
            newTab = intent.getStringExtra(SET_TAB);
        }else{
            needRestart = false;
        }
        super.onNewIntent(intent);
    }
    
    @Override
    protected void onStart()
    {
       super.onStart();
       // Starts the analytics session on start; onStop ends it.
       FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }

    
    @Override
    protected void onStop()
    {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
    
    /**
     * Counts the extras marked new. Zero hides the badge; otherwise the badge shows the count,
     * capped at 9+. Example: 3 new extras show 3, and 12 new extras show 9+.
     */
    public void updateIndicator(List<Extra> extras){
        int newCount = 0;
        for (Extra e : extras){
            if(e.isNew()){
                newCount++;
            }
        }
        if(newCount==0){
            mExtrasIndicator.setVisibility(View.GONE);
            return;
        }
        mExtrasIndicator.setText(String.valueOf(newCount>9?"9+":newCount));
        mExtrasIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isShowError(String tag) {
        // An error is shown only when its tag equals the visible tab id.
        if(tag.equals(mCurrentTabId)){
            return true;
        }
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
