/*
 * Builds a horizontal bar from a TickerData, with its children aligned to the bottom. There is an
 * optional left and right image button, and each reports the tap and opens its link in a browser.
 * Between them, when the context implements ICstConfig.Ticker, sits a ticker strip. The strip
 * holds one single-line TextView per ticker entry inside a flipper, ordered to begin at the index
 * kept by TickerRestoreManager. A Handler runnable advances both the flipper and that shared
 * index, so a rebuilt panel resumes where the last one stopped. stopFlipping() cancels the pending
 * advance and marks the panel, and startFlipping() then rebuilds every child through init().
 */
package com.mirivan.android.cst.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mirivan.android.common.ui.UiUtil;
import com.mirivan.android.cst.base.bo.TickerData;
import com.mirivan.android.cst.base.bo.TickerEntity;
import com.mirivan.android.cst.base.util.ControlBuilder;
import com.mirivan.android.cst.base.util.FlurryController;
import com.mirivan.android.cst.base.util.ICstConfig;

import java.lang.ref.WeakReference;
import java.util.List;

public class BottomPanel extends LinearLayout {

    /**
     * Base delay in ms: the first advance comes after twice this value (4 s) and each later one
     * after three times it (6 s).
     */
    private static final int FLIP_INTERVAL = 2000;
    /**
     * Passed through UiUtil.getDp. The result is the height of both buttons and the strip, and
     * also the slide distance of the ticker's in and out animations.
     */
    private static final int GALLERY_MARGIN_BOTTOM = 26;

    private static final int IN_OUT_ANIMATION_DURATION = 2000;

    private static final int LEFT_IMAGE_WIDTH = 70;
    private static final int RIGHT_IMAGE_WIDTH = 58;

    private NextFlipperTextRunnable nextFlipperTextRunnable;

    private FlipperHandler flipperHandler;

    private TickerData tickerList;

    /**
     * Weak; the strong reference is held by the strip the flipper is added to.
     */
    private WeakReference<ViewFlipper> flipper;

    /**
     * Weak reference to the context, set only when it implements ICstConfig.Ticker; while it is
     * null, no strip is built.
     */
    private WeakReference<ICstConfig.Ticker> configTicker;

    private int galleryMarginBottom;

    private int mCstBackground;

    /**
     * Set by stopFlipping(); startFlipping() rebuilds only while it is true and clears it after
     * rebuilding.
     */
    private boolean removedCallback = false;

    public BottomPanel(Context context, TickerData tickerList, int cstBackground) {
        super(context);
        this.tickerList = tickerList;
        this.mCstBackground = cstBackground;
        init();
    }

    private void init() {
        if (getContext() instanceof ICstConfig.Ticker) {
            configTicker = new WeakReference<ICstConfig.Ticker>((ICstConfig.Ticker) getContext());
        }

        galleryMarginBottom = UiUtil.getDp(getContext(), GALLERY_MARGIN_BOTTOM);
        setOrientation(HORIZONTAL);
        // A button is built only when its image URL is set and its link is non-null and non-empty;
        // the same test guards the right button below.
        if (tickerList.getLeftButtonImageUrl() != null && tickerList.getLeftButtonLink() != null
                && !tickerList.getLeftButtonLink().equals("")) {
            final ImageView leftButton = ControlBuilder.createRelativeImageView(getContext(), UiUtil
                    .getDp(getContext(), LEFT_IMAGE_WIDTH), galleryMarginBottom, RelativeLayout.ALIGN_PARENT_LEFT);
            leftButton.setBackgroundDrawable(new BitmapDrawable(tickerList.getLeftButton(getContext())));
            leftButton.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    FlurryController.getInstance().clickCSTWeb();
                    // The link is parsed and opened with ACTION_VIEW from the panel's own context
                    // when the button is tapped.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tickerList.getLeftButtonLink()));
                    BottomPanel.this.getContext().startActivity(browserIntent);
                }
            });
            addView(leftButton);
        }

        if (configTicker != null && configTicker.get() != null) {
            LinearLayout ticker = ControlBuilder.createLinearLayout(getContext(), LayoutParams.FILL_PARENT,
                    galleryMarginBottom);
            LinearLayout.LayoutParams tickerLayoutParams = (LinearLayout.LayoutParams) ticker.getLayoutParams();
            // With full width and weight 1, the strip takes whatever horizontal space the two
            // buttons leave.
            tickerLayoutParams.weight = 1;

            if (tickerList.getTickerBar() != null) {
                if (tickerList.getTickerBar().getBackgroundImageUrl() == null) {
                    // The three colors are spread evenly, so the config's top color fades into the
                    // bar color over the upper half and the lower half is solid bar color.
                    int backgroundColor = tickerList.getTickerBar().getBackgroundColor();
                    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[] { configTicker.get().getTickerTopColor(), backgroundColor, backgroundColor });
                    ticker.setBackgroundDrawable(drawable);
                } else {
                    ticker.setBackgroundDrawable(new BitmapDrawable(tickerList.getTickerBar().load(
                            getContext())));
                }
            } else {
                // Used when the feed has no bar settings; Cst passes 0, which is fully
                // transparent, when its context supplies no gallery color.
                ticker.setBackgroundColor(mCstBackground);
            }

            List<TickerEntity> listTicker = tickerList.getListTicker();

            Ticker tickerFlipper = new Ticker(getContext());
            // Assigned even when the list is empty, so stopFlipping() and startFlipping() still
            // act on a panel whose strip holds no text.
            flipper = new WeakReference<ViewFlipper>(tickerFlipper);

            if (listTicker != null && !listTicker.isEmpty()) {

                int size = listTicker.size();
                // The manager outlives this panel; its current index is the entry that was shown
                // last, advanced by the runnable below.
                TickerRestoreManager.getInstance().setSize(size);
                int currentIndex = TickerRestoreManager.getInstance().getCurrentIndex();

                // The context must be an Activity here, or this cast throws.
                Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();

                int leftRightImageWidth = 0;
                // Sets the space kept for buttons. Both buttons take two left-image widths, only
                // the right one takes one, only the left one takes one plus 10, and none takes 10.
                // If getDp gave 105 for 70 and 15 for 10, a 480-pixel display with only the left
                // button leaves 480 - 120 = 360 for text.
                if (tickerList.getRightButtonImageUrl() != null && tickerList.getRightButtonLink() != null
                        && !tickerList.getRightButtonLink().equals("")
                        && tickerList.getLeftButtonImageUrl() != null && tickerList.getLeftButtonLink() != null
                        && !tickerList.getLeftButtonLink().equals("")) {
                    leftRightImageWidth = UiUtil.getDp(getContext(), LEFT_IMAGE_WIDTH) * 2;
                } else if (tickerList.getRightButtonImageUrl() != null && tickerList.getRightButtonLink() != null
                        && !tickerList.getRightButtonLink().equals("")) {
                    leftRightImageWidth = UiUtil.getDp(getContext(), LEFT_IMAGE_WIDTH);
                } else if (tickerList.getLeftButtonImageUrl() != null && tickerList.getLeftButtonLink() != null
                        && !tickerList.getLeftButtonLink().equals("")) {
                    leftRightImageWidth = UiUtil.getDp(getContext(), LEFT_IMAGE_WIDTH)
                            + UiUtil.getDp(getContext(), 10);
                } else {
                    leftRightImageWidth = UiUtil.getDp(getContext(), 10);
                }
                int width = display.getWidth() - leftRightImageWidth;

                // The two loops rotate the list to start at currentIndex: with 5 entries and index
                // 2 the views hold entries 2, 3, 4, 0, 1, so entry 2 shows first.
                for (int i = currentIndex; i < size; i++) {
                    TextView textView = ControlBuilder.createTickerTextView(getContext(), width);
                    textView.setGravity(configTicker.get().getTickerAlign().getGravity());
                    textView.setTextAppearance(getContext(), configTicker.get().getTickerTextStyle());
                    textView.setSingleLine(true);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setLines(1);
                    textView.setText(listTicker.get(i).getText());
                    flipper.get().addView(textView);
                }

                for (int i = 0; i < currentIndex; i++) {
                    TextView textView = ControlBuilder.createTickerTextView(getContext(), width);
                    textView.setGravity(configTicker.get().getTickerAlign().getGravity());
                    textView.setTextAppearance(getContext(), configTicker.get().getTickerTextStyle());
                    textView.setSingleLine(true);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setLines(1);
                    textView.setText(listTicker.get(i).getText());
                    flipper.get().addView(textView);
                }
                
                flipper.get().setPadding(UiUtil.getDp(getContext(), 5), UiUtil.getDp(getContext(), 3),
                        UiUtil.getDp(getContext(), 5), UiUtil.getDp(getContext(), 3));
                
                Animation inAnimation = createInAnimation();
                flipper.get().setInAnimation(inAnimation);
                // The current text leaves upward by the bar height while the next one enters from
                // below, both over 2 s.
                TranslateAnimation outAnimation = new TranslateAnimation(0, 0, 0, -galleryMarginBottom);
                outAnimation.setDuration(IN_OUT_ANIMATION_DURATION);
                flipper.get().setOutAnimation(outAnimation);
                // The first text also uses the in animation, and startAnimation below slides it in
                // right away.
                flipper.get().setAnimateFirstView(true);

                flipper.get().setFlipInterval(FLIP_INTERVAL);
                flipper.get().startAnimation(inAnimation);
                // A Handler made here runs its posts on the looper of the thread calling init(),
                // which builds views and so is the UI thread.
                flipperHandler = new FlipperHandler();
                nextFlipperTextRunnable = new NextFlipperTextRunnable();
                // The first advance comes 4 s after build, which is 2 s after the first text has
                // finished sliding in.
                flipperHandler.postDelayed(nextFlipperTextRunnable, FLIP_INTERVAL * 2);
            }

            ticker.addView(flipper.get());
            addView(ticker);
        }
        
        if (tickerList.getRightButtonImageUrl() != null && tickerList.getRightButtonLink() != null
                && !tickerList.getRightButtonLink().equals("")) {
            final ImageView rightButton = ControlBuilder.createRelativeImageView(getContext(), UiUtil.getDp(
                    getContext(), RIGHT_IMAGE_WIDTH), galleryMarginBottom, RelativeLayout.ALIGN_PARENT_RIGHT);
            rightButton.setBackgroundDrawable(new BitmapDrawable(tickerList.getRightButton(getContext())));
            rightButton.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    FlurryController.getInstance().clickCSTMore();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tickerList.getRightButtonLink()));
                    BottomPanel.this.getContext().startActivity(browserIntent);
                }
            });
            addView(rightButton);
        }

        setGravity(Gravity.BOTTOM);
    }

    private Animation createInAnimation() {
        TranslateAnimation inAnimation = new TranslateAnimation(0, 0, galleryMarginBottom, 0);
        inAnimation.setDuration(IN_OUT_ANIMATION_DURATION);
        return inAnimation;
    }

    private class NextFlipperTextRunnable implements Runnable {

        public void run() {
            if (flipper != null && flipper.get() != null) {
                // The shared index moves with the flipper, so a later rebuild starts at the entry
                // now shown.
                TickerRestoreManager.getInstance().indexInc();
                flipper.get().showNext();
                // Re-posts itself, so advances repeat every 6 s until stopFlipping() removes it or
                // the flipper has been collected.
                flipperHandler.postDelayed(this, FLIP_INTERVAL * 3);
            }
        }
    }

    private class FlipperHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Runs a Runnable carried as the message's obj; a message with a null obj does
            // nothing.
            Runnable runnable = (Runnable) msg.obj;
            if (runnable != null) {
                runnable.run();
            }
        }
    }
    
    public void stopFlipping() {
        if (flipper != null) {
            // The handler exists only when the ticker list had entries.
            if (flipperHandler != null) {
                flipperHandler.removeCallbacks(nextFlipperTextRunnable);
            }
            removedCallback = true;
        }
    }
    
    public void startFlipping() {
        if (flipper != null && removedCallback) {
            // Old children are cleared first so init() does not add a second set of buttons and
            // strip; init() also posts a fresh advance.
            removeAllViews();
            init();
            removedCallback = false;
        }
    }

}
