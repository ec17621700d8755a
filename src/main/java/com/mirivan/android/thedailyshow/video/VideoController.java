/*
 * A MediaController that reports its own visibility changes to an optional delegate. Each show or
 * hide runs the platform behaviour first and then tells the delegate, if one is set. show() passes
 * -1 as the timeout, while show(int) passes the caller's value through unchanged.
 */
package com.mirivan.android.thedailyshow.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

public class VideoController extends MediaController {

	public interface VideoControllerDelegate {
		public void onMediaControllerShow(VideoController controller, int msec);
		public void onMediaControllerHide(VideoController controller);
	}
	
	/**
	 * Null until setDelegate is called. Every notification checks it, so a missing delegate only
	 * skips the callback.
	 */
	private VideoControllerDelegate mDelegate = null;

	public VideoController(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public VideoController(Context context, boolean useFastForward) {
		super(context, useFastForward);
		setup(context);
	}

	public VideoController(Context context) {
		super(context);
		setup(context);
	}
	
	private void setup(Context context) {
		
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}
	
	public void setDelegate(VideoControllerDelegate delegate) {
		mDelegate = delegate;
	}
	
    /**
     * {@inheritDoc}
     */
    public void show() {
    	// The platform call runs first, so the delegate sees the controller already shown.
    	super.show();
        if (mDelegate != null) {
            mDelegate.onMediaControllerShow(this, -1);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void show(int timeout) {
    	super.show(timeout);
        if (mDelegate != null) {
            mDelegate.onMediaControllerShow(this, timeout);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void hide() {
    	// As with show, the delegate is told only after the platform hide has run.
    	super.hide();
        if (mDelegate != null) {
            mDelegate.onMediaControllerHide(this);
        }
    }
}
