/*
 * Shows a gallery of Application items in which each child shrinks the further its center sits
 * from the gallery's horizontal center, which gives a cover-flow look. The constructor keeps the
 * list and runs init(). init() sets a slide-up layout animation for the children and fixes the
 * scale divisor from the screen orientation. onSizeChanged() stores the center that
 * getChildStaticTransformation() compares against on each draw. The end of the layout animation is
 * passed on to a listener set from outside, and scrolls are reported to FlurryController before
 * the default handling runs.
 */
package com.mirivan.android.cst.base.view;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LayoutAnimationController;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Gallery;

import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.cst.base.bo.Application;
import com.mirivan.android.cst.base.util.FlurryController;

import java.util.List;

public class BaseCstGallery extends Gallery {

    private static final String LOG_TAG = "CstGallery";

    private int mCoveflowCenter;
    /**
     * Divisor in the zoom formula; it stays 0 until init() replaces it.
     */
    private int mScaleKoef = 0;

    /**
     * Inputs to UiUtil.getDp for deriving mScaleKoef; they are read only inside init(), which the
     * constructor runs, so a later set call does not change mScaleKoef.
     */
    private int mScaleKoefPortrait = 5;
    private int mScaleKoefLandscape = 11;

    // Set with setDeletagateAnimationListener; notified when the layout animation ends
    private AnimationListener deletagateAnimationListener;

    private final List<Application> mListApplication;

    public BaseCstGallery(Context context, List<Application> pListApplication) {
        super(context);
        mListApplication = pListApplication;
        init();
    }

    protected void init() {
        // Without this the framework never calls getChildStaticTransformation for the children, so
        // no item would be scaled.
        setStaticTransformationsEnabled(true);

        // Each child starts 300 pixels below its place and moves up to it over 600 ms when the
        // gallery first lays out.
        TranslateAnimation topToCenterAnimation = new TranslateAnimation(0, 0, 300,
                0);

        topToCenterAnimation.setDuration(600);

        LayoutAnimationController controller = new LayoutAnimationController(topToCenterAnimation);

        setLayoutAnimation(controller);

        setLayoutAnimationListener(new AnimationListener() {

            public void onAnimationStart(Animation animation) {
                Log.d("an", "start");
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                Log.d("an", "end");
                // Null until setDeletagateAnimationListener is called; only the end event is
                // forwarded, and start and repeat stay here.
                if (deletagateAnimationListener != null) {
                    deletagateAnimationListener.onAnimationEnd(animation);
                }
            }
        });

        // The orientation is checked only at construction, and the float from getDp is truncated
        // to int.
        if (UiUtil.isPortrait(getContext())) {
            mScaleKoef = Float.valueOf(UiUtil.getDp(getContext(),
                    Float.valueOf(mScaleKoefPortrait))).intValue();
        } else {
            mScaleKoef = Float.valueOf(UiUtil.getDp(getContext(),
                    Float.valueOf(mScaleKoefLandscape))).intValue();
        }
    }

    private int getCenterOfCoverflow() {
        // Middle of the area inside the padding: a width of 480 with 20 left and 20 right padding
        // gives 440 / 2 + 20 = 240.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    private static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        final int childCenter = getCenterOfView(child);

        // Every child must be a GalleryItem, or this cast throws.
        final GalleryItem galleryItem = (GalleryItem) child;
        if (childCenter == mCoveflowCenter) {
            // If the item is at the center, scale it to the original size
            galleryItem.getScaleImageView().setScale(1.0f);
        } else {
            final int childWidth = child.getWidth();
            // The scale drops by one for each mScaleKoef child widths of distance, on either side.
            // For example, child width 100, mScaleKoef 10 and centers 200 apart give 1 - 200 / 100
            // / 10 = 0.8.
            float zoomTransformation = 1.0f - Math.abs(((float) (mCoveflowCenter - childCenter) / (float) childWidth / mScaleKoef));
            galleryItem.getScaleImageView().setScale(zoomTransformation);
        }

        // The scale goes through the item's ScaleImageView, so t is left as is; true tells the
        // framework to apply t when drawing the child.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored before the parent handles the change; before the first size change the center is
        // 0.
        mCoveflowCenter = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public int getScaleKoefPortrait() {
        return mScaleKoefPortrait;
    }

    public void setScaleKoefPortrait(int scaleKoefPortrait) {
        mScaleKoefPortrait = scaleKoefPortrait;
    }

    public int getScaleKoefLandscape() {
        return mScaleKoefLandscape;
    }

    public void setScaleKoefLandscape(int scaleKoefLandscape) {
        mScaleKoefLandscape = scaleKoefLandscape;
    }

    public AnimationListener getDeletagateAnimationListener() {
        return deletagateAnimationListener;
    }

    public void setDeletagateAnimationListener(AnimationListener deletagateAnimationListener) {
        this.deletagateAnimationListener = deletagateAnimationListener;
    }

    public List<Application> getListApplication() {
        return mListApplication;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.d(LOG_TAG, "In 'onScroll'");
        // Called for every scroll step of a drag, so a single swipe can be reported several times.
        FlurryController.getInstance().cstSwipped();
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
