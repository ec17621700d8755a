/*
 * Builds the settings screen from a preference resource: a terms link, an app-share entry, a
 * Facebook sign-in entry and a pager of apps loaded from a feed. The Facebook entry's summary
 * follows the cached isFacebookLogged flag. That flag is set at creation, changed by the login and
 * logout callbacks, and corrected by a sign listener that is added in onResume and removed in
 * onDestroy. onResume also drops the Facebook entry when the Facebook app is not installed, and
 * initFacebookPreference then leaves it alone.
 */
package com.mirivan.android.thedailyshow;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.cst.base.bo.Application;
import com.mirivan.android.social.ShareUtils;
import com.mirivan.android.social.SocialFactory;
import com.mirivan.android.social.common.CommonShareClient;
import com.mirivan.android.social.common.ShareMessage;
import com.mirivan.android.social.facebook.FacebookClient;
import com.mirivan.android.thedailyshow.adapter.CstPageAdapter;
import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.util.IntentUtils;
import com.mirivan.android.thedailyshow.util.ShareMessageBuilder;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {

    private static final String CLOSE_ACTION = "js-frame:close";
    private static final String MGID_PARAM = "mgid=%1$s&platform=Android";
    private static final String MGID = "mgid:jcr:content:mobile-app-wrapper:YOUR_MGID";
    private static final String JS_INJECTION_ANDROID = "Android";
    private static final String BASE_URL = "http://api.example/cst/";
	private static final String LANDSCAPE_SHOWCST = "showcst-landscape?";
	private static final String PORTRAIT_SHOWCST = "showcst?";

	private FacebookClient mFacebookClient;
    /**
     * Cached login state; the summary text and the click action both branch on it.
     */
    private boolean isFacebookLogged = false;
	
	private final CommonShareClient.SignListener facebookSignListener = new CommonShareClient.SignListener() {
		
		@Override
		public void onSign(final boolean isLogged) {
			// Acts only on a real change, so repeated notices of the same state do not reset the
			// summary or the click listener.
			if(isFacebookLogged != isLogged) {
				isFacebookLogged = isLogged;
				initFacebookPreference();
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		FlurryAgent.onEvent("settings");
		
        // The keys "terms" and "share_app" must exist in this resource, as their findPreference
        // results below are used without a null check.
        addPreferencesFromResource(R.xml.preferences);
        setContentView(R.layout.settings_listview);

		((CoreApplication) getApplication()).getLocalyticsSession().open();
		((CoreApplication) getApplication()).getLocalyticsSession().tagScreen("Settings Activity");
		((CoreApplication) getApplication()).getLocalyticsSession().upload();
		
        findPreference("terms").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				FlurryAgent.onEvent("click CC Terms and Conditions");
				IntentUtils.openBrowser(SettingsActivity.this, getString(R.string.terms_url));
				return true;
			}
		});
        
        findPreference("share_app").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				FlurryAgent.onEvent("click share app");
                String shortLink = getString(R.string.market_url);
                ShareMessageBuilder.appArea = "More";
                ShareMessage msg = ShareMessageBuilder.createAppShareMessage(SettingsActivity.this, shortLink);
                // An empty success callback is passed, so this share does nothing afterwards,
                // unlike the search screen, which passes ON_SHARE_SUCCESS.
                ShareUtils.share(SettingsActivity.this, msg, R.string.share_title, new ShareUtils.OnShareSuccess(){
					@Override
					public void onShareSuccess(String sharedTo) {
						
					}
                });
				return true;
			}
		});
        
        
        mFacebookClient = SocialFactory.getInstance().getFacebookClient();
        // Reads the login state once at creation; later changes arrive through the sign listener
        // and the click callbacks.
        isFacebookLogged = mFacebookClient.isLogged(this);
        initFacebookPreference();
        
        // The pager and its indicator are made visible only once the feed succeeds, and the
        // indicator is bound only after the pager has its adapter.
        ContentProvider.get(this).getCstFeed(this, new ISuccess<List<Application>>() {
            
            @Override
            public void success(final List<Application> items) {
                ViewPager pager = (ViewPager) findViewById(R.id.pager);
                pager.setAdapter(new CstPageAdapter(SettingsActivity.this, items));
                CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.circleIndicator);
				circlePageIndicator.setViewPager(pager);
				pager.setVisibility(View.VISIBLE);
				circlePageIndicator.setVisibility(View.VISIBLE);
            }
        });
    }
    
    private void initFacebookPreference() {
		final Preference customPref = findPreference("facebookPref");
		// onResume removes the entry when the Facebook app is missing; a later sign-in change
		// then has nothing to show.
		if (customPref == null) {
			return;
		}
		customPref.setSummary(getString(R.string.loading));
		
		//initial logic at first start
		if (isFacebookLogged) {
			customPref.setSummary(getString(R.string.success_logged));
		} else {
			customPref.setSummary(getString(R.string.sign_in));
		}
		
		// Each call installs a fresh click listener that replaces the earlier one; both branches
		// show the loading text until the client's callback sets the final summary.
		customPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if(isFacebookLogged) {
                	customPref.setSummary(getString(R.string.loading));
            		FlurryAgent.onEvent("FB_logout");
                    
                    // Only this completion callback clears the flag; the summary stays on the
                    // loading text until it runs.
                    mFacebookClient.doLogoutWithCheckConnection(SettingsActivity.this, new Runnable() {
                        
                        @Override
                        public void run() {
                            isFacebookLogged = false;
                            customPref.setSummary(getString(R.string.sign_in));
                        }
                    });
                    
                    return true;
                } else {
                    customPref.setSummary(getString(R.string.loading));
            		FlurryAgent.onEvent("FB_login");
                    // The first callback sets the signed-in state and the second the signed-out
                    // state; each sets both the flag and the summary.
                    mFacebookClient.doLogin(SettingsActivity.this, new Runnable() {
                        
                        @Override
                        public void run() {
                            isFacebookLogged = true;
                            customPref.setSummary(getString(R.string.success_logged));
                            
                            
                        }
                    }, new Runnable() {
                        
                        @Override
                        public void run() {
                            isFacebookLogged = false;
                            customPref.setSummary(getString(R.string.sign_in));
                        }
                    });
                    
                    return true;
                }
            }
            
        });
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		// Added on every resume and removed only in onDestroy.
		SocialFactory.getInstance().getFacebookClient().addSignListener(facebookSignListener);
		// While the app is missing the entry is removed; after that findPreference returns null,
		// which the null checks here and in initFacebookPreference handle.
		if (!isFbInstalled(this)) {
			Preference pref = findPreference("facebookPref");
			if (pref != null)
				getPreferenceScreen().removePreference(pref);
		}
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
		// A session is opened here and closed in onStop, pairing each visible period with one
		// session.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    };
    
	/** {@inheritDoc} */
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    };
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		SocialFactory.getInstance().getFacebookClient() .removeSignListener(facebookSignListener);
	}
    
    public static boolean isFbInstalled(Context context) {
	    boolean installed;
	    try {
	        // getApplicationInfo throws NameNotFoundException for a package that is not installed,
	        // which this maps to false.
	        ApplicationInfo info = context.getPackageManager()
	        .getApplicationInfo("com.facebook.katana", 0);
	        installed = (info != null);
	    } catch(PackageManager.NameNotFoundException e) {
	        installed = false;
	    }
	    return installed;
	}
}
