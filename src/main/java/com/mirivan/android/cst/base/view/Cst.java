/*
 * Fills the screen with a gallery of applications from a feed over a splash background and, once
 * ready, leads on to the main activity when tapped. Construction first clears the app's files
 * folder whenever the stored version differs from CST_VERSION. init() then builds a bottom-aligned
 * vertical container with an optional "if you like" image, a CstGallery and a BottomPanel ticker,
 * each added only when the feed and the context's ICstConfig interfaces provide for it.
 * mCstGaleryAnimationFinished gates the tap. It turns true when the gallery's layout animation
 * ends, or at once when there is nothing to animate, and the splash background and image switch at
 * that point. When the context is an Activity, a HintMessageManager is repositioned on container
 * size changes and canceled by the pause and destroy hooks.
 */
package com.mirivan.android.cst.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mirivan.android.cst.base.bo.Application;
import com.mirivan.android.cst.base.bo.Feed;
import com.mirivan.android.cst.base.bo.TickerData;
import com.mirivan.android.cst.base.bo.provider.ApplicationsProviderFactory;
import com.mirivan.android.cst.base.hint.HintMessageManager;
import com.mirivan.android.cst.base.util.CachedApplicationsUtils;
import com.mirivan.android.cst.base.util.ControlBuilder;
import com.mirivan.android.cst.base.util.DynamicLayoutItemsInitializer;
import com.mirivan.android.cst.base.util.ICstConfig;
import com.mirivan.android.cst.base.view.listener.EmptyOnClickListener;
import com.mirivan.android.cst.base.view.listener.OnSizeChangedListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents full cst
 */
public class Cst extends RelativeLayout {

    private static final String TAG = Cst.class.getSimpleName();

    /**
     * Key under which the last seen version is kept, in the preferences file named after the
     * package.
     */
    private static final String KEY_CST_VERSION = "KEY_CST_VERSION";
    
    /**
     * Cst version. It is used to update/clear a cache folder of cst, when new version of it is discovered.
     */
    public static String CST_VERSION = "2.4.1.7";

    private CstGallery mGallery;

    private LinearLayout mContainer;

    /**
     * False until initSplashScreenAfterLoad runs; taps on this view do nothing before then.
     */
    private boolean mCstGaleryAnimationFinished = false;

    private HintMessageManager mHintMessageManager;

    /**
     * Weak; the strong references come from the container holding these views as children.
     */
    private WeakReference<BottomPanel> bottomPanel;

    private WeakReference<ImageView> mIfYouLikeView;

    /**
     * Create Cst container
     * 
     * @param context
     */
    public Cst(Context context) {
        super(context);
        // A feed that can't be read is handled in init(); any other failure during the version
        // check or the build leaves a partly built view and only shows a toast.
        try {
            checkCstVersion(context);
            init();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Feed is not valid", Toast.LENGTH_LONG).show();
        }
    }

    private static void checkCstVersion(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        final String oldCstVersion = preferences.getString(KEY_CST_VERSION, null);
        // A missing value counts as a change, so the first run also clears the folder.
        if (oldCstVersion == null || !oldCstVersion.equals(CST_VERSION)) {
            Log.d(TAG, "Cst is updated. Clear old storage.");

            String cstCachePath = context.getFilesDir().getAbsolutePath();
            File cstCacheFolder = new File(cstCachePath);
            String[] list = cstCacheFolder.list();
            // Deletes each top-level entry of getFilesDir but keeps the folder itself; list()
            // returns null when the folder can't be listed, and then nothing is deleted.
            if (list != null && list.length != 0) {
                for (int i = 0; i < list.length; i++) {
                    CachedApplicationsUtils.deleteFileOrFolder(new File(cstCachePath + CachedApplicationsUtils.SEPARATOR
                            + list[i]));
                }
            }

            // save new version
            SharedPreferences.Editor editor = preferences.edit();
            // Saved only after the deletions, so if one throws, the old value stays and the next
            // construction tries again.
            editor.putString(KEY_CST_VERSION, CST_VERSION);
            // commit() writes synchronously, so the new version is stored before init() starts.
            editor.commit();

        }
    }

    private void init() throws XmlPullParserException, IOException {
        final Context context = getContext();
        ICstConfig.SplashScreen splashScreen = null;
        if (context instanceof ICstConfig.SplashScreen) {
            splashScreen = (ICstConfig.SplashScreen) context;
        }

        setLayoutParams(ControlBuilder.createFillRelativeParams());
        // The listener hands every size change of the container to
        // onCstGalaryContainerHeightChanged, which repositions the hint.
        mContainer = ControlBuilder.createRelativeLinearLayout(getContext(), LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT, new OnSizeChangedListener() {

                    public void onSizeChanged(int w, int h, int oldw, int oldh) {
                        onCstGalaryContainerHeightChanged(w, h);
                    }
                });

        if (splashScreen != null) {
            // Background while waiting; initSplashScreenAfterLoad swaps in the after-animation
            // image.
            setBackgroundResource(splashScreen.getBeforeGaleryAnimationFinishedImage());
        }
        ((LayoutParams) mContainer.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The container is aligned to the bottom, so its children stack upward from the bottom
        // edge of this view.
        mContainer.setOrientation(LinearLayout.VERTICAL);
        if (splashScreen != null && splashScreen.showIfYouLikeTextAsImage()) {
            // add get more like text, invisible by default
            mIfYouLikeView = new WeakReference<ImageView>(ControlBuilder.createIfYouLikeTextImageView(context,
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            mIfYouLikeView.get().setImageResource(splashScreen.getIfYouLikeTextImageResourceId());
            // Invisible rather than gone, so it already takes its space above the gallery and
            // showing it later shifts nothing.
            mIfYouLikeView.get().setVisibility(View.INVISIBLE);
            mIfYouLikeView.get().setAdjustViewBounds(true);
            mIfYouLikeView.get().setScaleType(ImageView.ScaleType.FIT_XY);
            mContainer.addView(mIfYouLikeView.get());
        }
        if (getContext() instanceof ICstConfig) {
            ICstConfig cstConfig = (ICstConfig) getContext();
            Feed feed = null;
            try {
                // Any exception while fetching the feed leaves feed null.
                feed = ApplicationsProviderFactory.getFeedProvider(getContext(), cstConfig.getDefaultFeed())
                        .getFeed();
            } catch (Exception e) {
                // An unreadable feed counts as no feed, so the screen still leads on.
                e.printStackTrace();
                Toast.makeText(context, "Feed is not valid", Toast.LENGTH_LONG).show();
            }
            if (feed != null) {
                List<Application> listApplication = feed.getListApplication();
                if (listApplication != null && !listApplication.isEmpty()) {
                    initHintMessage(context);
                    // The gallery is given this Cst as well as the list.
                    mGallery = new CstGallery(context, listApplication, this);
                    // Copied to a final local so the anonymous listener below can capture it.
                    final ICstConfig.SplashScreen screen = splashScreen;
                    // Clicking through is enabled only after the gallery's slide-in animation
                    // ends; with no applications or no feed it is enabled straight away.
                    mGallery.setDeletagateAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            initSplashScreenAfterLoad(screen);
                        }
                    });
                    mContainer.addView(mGallery);
                } else {
                    initSplashScreenAfterLoad(splashScreen);
                    if (mIfYouLikeView != null) {
                        // Taken out of the container because no gallery animation will come to
                        // reveal it.
                        mContainer.removeView(mIfYouLikeView.get());
                    }
                }

                // The ticker is built whether or not the feed had applications.
                TickerData tickerList = feed.getTickerList();
                if (tickerList != null) {
                    // 0 is fully transparent in ARGB; BottomPanel falls back to it when the feed
                    // has no bar settings.
                    int bgTicker = 0;
                    if (context instanceof ICstConfig.Gallery) {
                        ICstConfig.Gallery config = (ICstConfig.Gallery) context;
                        bgTicker = config.getGalleryBackgroundColor();
                    }
                    bottomPanel = new WeakReference<BottomPanel>(new BottomPanel(context, tickerList, bgTicker));
                    // Setting any click listener makes the panel clickable, so taps on it are
                    // consumed there and do not reach this view's listener that opens the main
                    // activity.
                    bottomPanel.get().setOnClickListener(new EmptyOnClickListener());
                    mContainer.addView(bottomPanel.get());
                }
            } else {
                // No feed means no gallery animation to wait for, as with an empty list.
                initSplashScreenAfterLoad(splashScreen);
                if (mIfYouLikeView != null) {
                    mContainer.removeView(mIfYouLikeView.get());
                }
            }
        }
        
        // Needs both the button interface and ICstConfig, which supplies the remote feed URL for
        // the button.
        if (context instanceof ICstConfig.UpdateBannersChacheButton && ((ICstConfig.UpdateBannersChacheButton) context).showUpdateBannersCacheButton()) {
            if (context instanceof ICstConfig) {
                View updateButtonView = DynamicLayoutItemsInitializer.buildUpdateBannersCacheButton(context, (ICstConfig.UpdateBannersChacheButton) context, ((ICstConfig) context).getRemoteFeedUrl());
                // Added before mContainer, so in this RelativeLayout the container draws over the
                // button where they overlap.
                addView(updateButtonView);
            }
        }

        addView(mContainer);

        if (context instanceof ICstConfig) {
            final ICstConfig cstConfig = (ICstConfig) context;

            setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Taps that come before the gallery animation ends are ignored.
                    if (mCstGaleryAnimationFinished) {
                        Intent newActivityIntent = new Intent();
                        // Starts the main activity by explicit package and class name, then
                        // finishes this one so Back does not return to it.
                        newActivityIntent.setClassName(cstConfig
                                .getMainApplicationPackageName(), cstConfig.getMainApplicationActivityClassName());
                        ((Activity) getContext()).startActivity(newActivityIntent);
                        ((Activity) getContext()).finish();
                    }
                }
            });
        }

    }

    /**
     * @return if you like image. May be null.
     */
    public ImageView getIfYouLikeView() {
        // Null when the image was never created or has been collected.
        return mIfYouLikeView == null ? null : mIfYouLikeView.get();
    }

    private void initSplashScreenAfterLoad(ICstConfig.SplashScreen splashScreen) {
        // Also called straight from init() when there is no gallery, so taps work immediately
        // then.
        mCstGaleryAnimationFinished = true;
        if (splashScreen != null) {
            if (splashScreen.showIfYouLikeTextAsImage()) {
                // make visible if you like text
                ImageView imageView = (ImageView) mContainer.findViewWithTag("CST_IF_YOU_LIKE_TEXT_IMAGE_TAG");
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
            }

            // Replaces the before-animation image set in init().
            setBackgroundResource(splashScreen.getAfterGaleryAnimationFinishedImage());
        }
    }

    private void initHintMessage(Context context) {
        if (context instanceof Activity) {
            // Only an Activity gets a manager; otherwise every hint method below does nothing.
            mHintMessageManager = HintMessageManager.getInstance((Activity) context);
        }
    }

    public LinearLayout getContainer() {
        return mContainer;
    }

    public CstGallery getGallery() {
        return mGallery;
    }

    public void cancelShowHintMessage() {
        if (mHintMessageManager != null) {
            mHintMessageManager.cancelShowHintMessage();
        }
    }

    public void rescheduleShowHintMessage() {
        if (mHintMessageManager != null) {
            mHintMessageManager.rescheduleShowHintMessage();
        }
    }

    public void cstOnActivityDestroy() {
        // Destroy only cancels the pending hint, the same as pause.
        cancelShowHintMessage();
    }

    public void cstOnActivityPause() {
        cancelShowHintMessage();
    }

    public void onCstGalaryContainerHeightChanged(int newW, int newH) {
        if (mHintMessageManager != null && mContainer != null) {
            // Uses the container's current height rather than the width and height passed in.
            mHintMessageManager.setPosition(mContainer.getHeight());
        }
    }

    /**
     * Set background image
     * 
     * @param imageResId
     *            image resource id
     */
    public void setBackgroundImage(int imageResId) {
        if (mContainer != null) {
            // Applies to the container, not to this view, whose background the splash images
            // control.
            mContainer.setBackgroundResource(imageResId);
        }
    }

    public BottomPanel getBottomPanel() {
        // Null when no ticker was built or the panel has been collected.
        return bottomPanel == null ? null : bottomPanel.get();
    }

}
