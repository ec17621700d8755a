/*
 * Singleton that overlays a popup on a Cst view. The overlay has a content box at the bottom, a
 * circular close button and a fading layer behind it. buildAppDialog creates this overlay the
 * first time, or again when it is no longer found under the Cst. On later calls it reuses the
 * overlay and swaps the content only when the new content's tag differs. Each show plays a
 * horizontal scale-in from the gallery's click position and calls the rebuilder's init at its
 * start. A click on the container or the close button plays the reverse scale-out, hides the views
 * and pauses hint messages until it ends. Content comes either from ApplicationDialogBuilder or
 * from a cached banner rebuilder.
 */
package com.mirivan.android.cst.base.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.cst.base.bo.Application;
import com.mirivan.android.cst.base.hint.HintMessageManager;
import com.mirivan.android.cst.base.util.ControlBuilder;
import com.mirivan.android.cst.base.util.FlurryController;
import com.mirivan.android.cst.base.util.ICstConfig;
import com.mirivan.android.cst.base.view.Cst;
import com.mirivan.android.cst.base.view.listener.EmptyOnClickListener;

/**
 * Dialog factory
 * <ul>
 * <li>supports to draw close button</li>
 * <li>supports to show/hide animation</li>
 * <li>draws background</li>
 * </ul>
 */
public class DialogFactory implements View.OnClickListener {

	/**
	 * Landscape popup width before scaling; in portrait the width comes from the Cst width minus
	 * margins instead.
	 */
	private static final int DIALOG_WIDTH = 360;

	private static final int APP_DIALOG_HEIGHT = 90;

	/**
	 * Bottom margins used when the Cst has a bottom panel; without one, 6 and 2 are used.
	 */
	private static final int APP_DIALOG_MARGIN_PORTRAIT_BOTTOM = 32;
	private static final int APP_DIALOG_MARGIN_LANDSCAPE_BOTTOM = 28;
	// Tag of popup container
	private static final String APP_CONTAINER_TAG = "APP_TAG_CONTAINER";

	// Padding for app dialog in portrait
	private static final int APP_DIALOG_PORTRAIT_MARGIN = 15;

	// Show, hide animation duration
	private static final int ANIMATION_DURATION = 300;
	/**
	 * One builder serves every application dialog, so its cached views pass from one application
	 * to the next.
	 */
	private ApplicationDialogBuilder mApplicationDialogBuilder;

	// State of dialogs
	private boolean mShowApp = false;
	private boolean mShowAds = false;
	/**
	 * True between the start and the end of a close animation; onClick ignores clicks while it is
	 * set.
	 */
	private boolean startCloseAnimation = false;

	// Controls
	private RelativeLayout mFading;
	private RelativeLayout mPopupApp;
	private RelativeLayout mCurrentAppContainer;
	private RelativeLayout mCurrentAdsContainer;
	private ICstConfig.Dialog mDialogConfig;

	private int mAppDialogWidth;
	/**
	 * Vertical pivot fraction computed when showing, reused by the close animation so it shrinks
	 * about the same line it grew from.
	 */
	private float mYScale;

	private View mCurrentAppContent;

	/**
	 * Latest rebuilder; the show animation's start listener reads this field rather than the
	 * argument.
	 */
	private IReBuild mCurrentReBuild;

	/**
	 * Created on the first banner call and reused after that; it reads the banner fields below at
	 * rebuild time.
	 */
	private IReBuild buildAdsPopup;

	/**
	 * The banner's bitmap and context of the latest call, which the cached banner rebuilder reads.
	 */
	private Bitmap mBannerBitmap;
	private Context mBannerContext;

	private static DialogFactory instance;

	private DialogFactory() {
		mApplicationDialogBuilder = new ApplicationDialogBuilder();
	}

	/**
	 * Created lazily on the first call; after clear() the next call makes a fresh factory with a
	 * new builder and no cached views.
	 */
	public static DialogFactory getInstance() {
		if (instance == null) {
			instance = new DialogFactory();
		}
		return instance;
	}

	/**
	 * Used when the context does not implement ICstConfig.Dialog.
	 */
	private ICstConfig.Dialog createDefaultDialogConfig() {
		return new ICstConfig.Dialog() {

			@Override
			public int getAppDialogBackground() {
				return Color.WHITE;
			}

			@Override
			public int getFadingColor() {
				// Semi-transparent black
				return 0xA0000000;
			}

			@Override
			public int getAppDialogButtonColor() {
				return Color.GREEN;
			}

			@Override
			public int getAppDialogTextStyle() {
				return 0;
			}

			@Override
			public int getAppDialogButtonTextStyle() {
				return 0;
			}
		};
	}

	/**
	 * Hint handling only applies when the context is an Activity; any other context is ignored.
	 */
	private void cancelHintMessage(Context context) {
		if(context != null && context instanceof Activity) {
			HintMessageManager.getInstance((Activity) context).cancelShowHintMessage();
		}
	}

	private void rescheduleHintMessage(Context context) {
		if(context != null && context instanceof Activity) {
			HintMessageManager.getInstance((Activity) context).rescheduleShowHintMessage();
		}
	}

	/**
	 * rebuild(true) is passed when the overlay is created and rebuild(false) when it is reused;
	 * the tag of the returned view decides whether the popup content is replaced.
	 */
	private interface IReBuild {
		/**
		 * Rebuild views
		 * 
		 * @param rebuild
		 *            - true forces the views to be recreated
		 */
		View rebuild(boolean rebuild);

		/**
		 * Some logic may be invoked every time when dialog shows
		 */
		void init();
	}

	public void buildAppDialog(Context context, Cst cst, IReBuild reBuild) {

		mCurrentReBuild = reBuild;

		// The overlay is rebuilt when it was never made, or when the Cst no longer holds a view
		// with the container tag. The dialog config is not reset here.
		if (mCurrentAppContainer == null || cst.findViewWithTag(APP_CONTAINER_TAG) == null) {

			initDialogConfiguration(context);

			mCurrentAppContainer = ControlBuilder.createFillRelativeLayout(context);
			mCurrentAppContainer.setTag(APP_CONTAINER_TAG);

			// determine width of app dialog
			// height is always APP_DIALOG_HEIGHT (90)
			if (UiUtil.isPortrait(context)) {
				// For example, a Cst 1080 wide with the margin scaling to 45 gives a width of 1080
				// − 2 × 45 = 990.
				mAppDialogWidth = cst.getWidth() - UiUtil.getDp(context, APP_DIALOG_PORTRAIT_MARGIN) * 2;
			} else {
				mAppDialogWidth = UiUtil.getDp(context, DIALOG_WIDTH);
			}

			mPopupApp = ControlBuilder.createRelativeLayout(context, mAppDialogWidth, UiUtil.getDp(context, APP_DIALOG_HEIGHT));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPopupApp.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// The bottom margin depends on the orientation and on whether the Cst has a bottom
			// panel.
			if (UiUtil.isPortrait(context)) {
				if (cst.getBottomPanel() != null) {
					layoutParams.bottomMargin = UiUtil.getDp(context, APP_DIALOG_MARGIN_PORTRAIT_BOTTOM);
				} else {
					layoutParams.bottomMargin = UiUtil.getDp(context, 6);
				}
			} else {
				if (cst.getBottomPanel() != null) {
					layoutParams.bottomMargin = UiUtil.getDp(context, APP_DIALOG_MARGIN_LANDSCAPE_BOTTOM);
				} else {
					layoutParams.bottomMargin = UiUtil.getDp(context, 2);
				}
			}

			// Dialog with real content
			mPopupApp.setBackgroundColor(mDialogConfig.getAppDialogBackground());
			// true forces fresh content even if the rebuilder has cached views.
			mCurrentAppContent = reBuild.rebuild(true);
			mPopupApp.addView(mCurrentAppContent);
			// A listener of its own makes the popup consume taps, so they do not reach the
			// container's close listener.
			mPopupApp.setOnClickListener(new EmptyOnClickListener());
			mCurrentAppContainer.addView(mPopupApp);

			// Close button
			mCurrentAppContainer.addView(buildAppCloseButton(cst, mPopupApp, context));

			// The fading layer is added to the Cst before the container, so the container is drawn
			// above it.
			initFading(context, cst);

			// Set onClick to dialog

			cst.addView(mCurrentAppContainer);
			// Taps on the container outside the popup start the close animation.
			mCurrentAppContainer.setOnClickListener(this);
		} else {
			View newView = reBuild.rebuild(false);

			// For example, going from application content to the banner swaps the view. The same
			// tag keeps the existing view, which the rebuilder has already updated in place.
			if (mCurrentAppContent != null && newView != null && !mCurrentAppContent.getTag().equals(newView.getTag())) {
				mPopupApp.removeView(mCurrentAppContent);
				mCurrentAppContent = newView;
				mPopupApp.addView(mCurrentAppContent);
			}

			// The close animation leaves both views INVISIBLE; they are shown again here.
			mFading.setVisibility(View.VISIBLE);
			mCurrentAppContainer.setVisibility(View.VISIBLE);
		}

		View view = cst.findViewWithTag("cst2gallery");

		// For example, a container top of 100, a gallery height of 400 and a Cst height of 1000
		// give (100 + 200) / 1000 = 0.3.
		mYScale = (float) (cst.getContainer().getTop() + view.getHeight() / 2) / (float) cst.getHeight();

		// A click position of 1 gives a pivot of 0.8 and −1 gives 0.2, so the popup grows from the
		// side that was clicked.
		float positionX = 0.5f + 0.3f * cst.getGallery().getClickPosition();

		// Only X scales, from 0 to 1, while Y stays at 1, so the popup widens horizontally from
		// the pivot.
		ScaleAnimation showAnimation = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, positionX,
				Animation.RELATIVE_TO_SELF, mYScale);

		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Fills the content as the animation begins, through the latest rebuilder.
				mCurrentReBuild.init();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		showAnimation.setDuration(ANIMATION_DURATION);
		mCurrentAppContainer.clearAnimation();
		mCurrentAppContainer.startAnimation(showAnimation);
		// Set at once, so a click during the show animation already starts the close.
		mShowApp = true;
	}

	/**
	 * The config is resolved only once, so the first context decides it until clear().
	 */
	private void initDialogConfiguration(Context context) {
		if (mDialogConfig == null) {
			if (context instanceof ICstConfig.Dialog) {
				mDialogConfig = (ICstConfig.Dialog) context; // Get customization
			} else {
				mDialogConfig = createDefaultDialogConfig(); // default
			}
		}
	}

	private void initFading(Context context, Cst cst) {

		// Fading
		View gallery = cst.findViewWithTag("cst2gallery");
		// Covers the gallery's width and the container's height. The top margin is the container's
		// top, and the bottom margin is the gallery height plus that top.
		mFading = ControlBuilder.createRelativeLayout(context, gallery.getWidth(), cst.getContainer().getHeight());
		mFading.setBackgroundColor(mDialogConfig.getFadingColor());
		RelativeLayout.LayoutParams layoutFading = (RelativeLayout.LayoutParams) mFading.getLayoutParams();
		layoutFading.setMargins(0, cst.getContainer().getTop(), 0, gallery.getHeight() + cst.getContainer().getTop());

		cst.addView(mFading);
	}

	/**
	 * The margins rely on the popup being centered horizontally and aligned to the bottom. Left is
	 * half the Cst width plus half the popup width minus the scaled 1.3 × radius (truncated to
	 * 15), so the circle overlaps the popup's right edge. Top subtracts the bottom margin, the
	 * popup height and the scaled 0.7 × radius (truncated to 8), so it overlaps the top edge.
	 */
	private RelativeLayout buildAppCloseButton(Cst cst, RelativeLayout popupApp, Context context) {

		// Close button
		RelativeLayout closeButton = ControlBuilder.createRelativeLayout(context, UiUtil.getDp(context, CircleView.RADIUS) * 2,
				UiUtil.getDp(context, CircleView.RADIUS) * 2);
		RelativeLayout.LayoutParams closeLayout = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		RelativeLayout.LayoutParams popupAppLayout = (RelativeLayout.LayoutParams) popupApp.getLayoutParams();
		closeLayout
				.setMargins(cst.getWidth() / 2 + popupAppLayout.width / 2
						- UiUtil.getDp(context, Float.valueOf((CircleView.RADIUS * 1.3f)).intValue()),
						cst.getHeight() - popupAppLayout.bottomMargin - popupAppLayout.height
								- UiUtil.getDp(context, Float.valueOf((CircleView.RADIUS * 0.7f)).intValue()), 0, 0);
		// The circle takes the dialog background color so it matches the popup.
		CircleView circleView = new CircleView(context, mDialogConfig.getAppDialogBackground());
		closeButton.addView(circleView);
		closeButton.setOnClickListener(this);
		closeButton.setFocusable(true);
		closeButton.setClickable(true);

		return closeButton;
	}

	@Override
	public void onClick(final View v) {
		// Closes only while shown and not already closing, so repeated taps start just one close
		// animation.
		if (mShowApp && !startCloseAnimation) {

			// Hide dialog
			ScaleAnimation showAnimation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, mYScale);
			showAnimation.setDuration(ANIMATION_DURATION);
			showAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

					cancelHintMessage(v.getContext());

					startCloseAnimation = true;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					FlurryController.getInstance().detailsHide();
					mShowApp = false;
					startCloseAnimation = false;
					// The views are hidden rather than removed, so the next buildAppDialog finds
					// the container by its tag and reuses it.
					mCurrentAppContainer.setVisibility(View.INVISIBLE);
					mFading.setVisibility(View.INVISIBLE);

					rescheduleHintMessage(v.getContext());
				}
			});

			mCurrentAppContainer.clearAnimation();
			mCurrentAppContainer.startAnimation(showAnimation);
		} else if (mShowAds) {
			TranslateAnimation showAnimation = new TranslateAnimation(0, 0, 0, 90);
			showAnimation.setDuration(ANIMATION_DURATION);

			showAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

					cancelHintMessage(v.getContext());

					startCloseAnimation = true;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					mShowAds = false;
					startCloseAnimation = false;
					mCurrentAdsContainer.setVisibility(View.INVISIBLE);

					rescheduleHintMessage(v.getContext());
				}
			});

			mCurrentAdsContainer.startAnimation(showAnimation);
		}
	}

	/**
	 * Shows an application's details, building through the shared builder and filling the views at
	 * the start of the show animation.
	 */
	public void buildApplicationDialog(final Context context, final Cst cst, final Application application) {
		buildAppDialog(context, cst, new IReBuild() {

			@Override
			public View rebuild(boolean rebuild) {
				return mApplicationDialogBuilder.build(context, mAppDialogWidth, application, mDialogConfig, rebuild);
			}

			@Override
			public void init() {
				mApplicationDialogBuilder.init(application);
			}
		});
	}

	/**
	 * Create banner
	 */
	public void buildApplicationDialog(final Context context, final Cst cst, final Bitmap bitmap, String url) {
		// Stored in fields because the cached rebuilder was created on the first call and must see
		// this call's bitmap and context.
		mBannerBitmap = bitmap;
		mBannerContext = context;
		
		if(buildAdsPopup == null) {
			buildAdsPopup = new IReBuild() {
				
				private ImageView imageView;

				private boolean isPortrait;

				@Override
				public View rebuild(boolean rebuild) {
					
					// The image view is created when there is none yet, and recreated on a forced
					// rebuild or an orientation change; otherwise the cached one is returned.
					if(rebuild || imageView == null || isPortrait != UiUtil.isPortrait(mBannerContext)) {
						isPortrait = UiUtil.isPortrait(mBannerContext);
						// A 300 × 50 banner, scaled through getDp and centered in the popup.
						imageView = ControlBuilder.createRelativeImageView(mBannerContext, UiUtil.getDp(mBannerContext, 300), UiUtil.getDp(mBannerContext, 50), RelativeLayout.CENTER_IN_PARENT);
						imageView.setTag("Image_Banner");
						imageView.setBackgroundColor(Color.RED);
					}
					
					// The bitmap is set on every call, including when the view is reused.
					imageView.setImageBitmap(mBannerBitmap);
					
					return imageView;
				}

				@Override
				public void init() {
		
				}
			};
			
		}
		
		buildAppDialog(context, cst, buildAdsPopup);
	}

	/**
	 * Whether the application dialog is shown.
	 */
	public boolean isShow() {
		// True from the start of the show animation until the close animation ends.
		return mShowApp;
	}

	/**
	 * Only drops the singleton; views already added to a Cst stay where they are.
	 */
	public static void clear() {
		instance = null;
	}
}
