/*
 * Base activity that installs one Cst view as its whole content and ties that view's hint timer
 * and bottom panel flipping to the activity lifecycle. It also opens and closes an analytics
 * session in onStart and onStop, and it resets the shared singletons when the activity is
 * destroyed. Subclasses provide every ICstConfig value and getFlurryKey.
 */
package com.mirivan.android.cst.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.flurry.android.FlurryAgent;
import com.mirivan.android.cst.base.dialog.DialogFactory;
import com.mirivan.android.cst.base.hint.HintMessageManager;
import com.mirivan.android.cst.base.util.CachedApplicationsUtils;
import com.mirivan.android.cst.base.util.FlurryController;
import com.mirivan.android.cst.base.util.ICstConfig;
import com.mirivan.android.cst.base.view.BottomPanel;
import com.mirivan.android.cst.base.view.Cst;
import com.mirivan.android.cst.base.view.TickerRestoreManager;

import java.lang.ref.WeakReference;

public abstract class AbstractCstActivity extends Activity implements ICstConfig {

	private static final String TAG = AbstractCstActivity.class.getSimpleName();

	/**
	 * Held only weakly, so each use checks both the reference and get() for null before touching
	 * the view.
	 */
	private WeakReference<Cst> mCst;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCst = new WeakReference<Cst>(new Cst(this));
		setContentView(mCst.get());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if ((mCst != null) && (mCst.get() != null)) {
			// Any touch that reaches the activity pushes back the hint, so the hint appears only
			// after a period without touches.
			mCst.get().rescheduleShowHintMessage();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		if ((mCst != null) && (mCst.get() != null)) {
			// Stops the hint and the panel animation while the activity is not in the foreground;
			// onResume restarts both.
			mCst.get().cancelShowHintMessage();
			BottomPanel bottomPanel = mCst.get().getBottomPanel();
			if (bottomPanel != null) {
				bottomPanel.stopFlipping();
			}
		}
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getFlurryKey());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if ((mCst != null) && (mCst.get() != null)) {
			// The hint is rescheduled only when no dialog is showing, so a hint does not pop up
			// over an open dialog.
			if (! DialogFactory.getInstance().isShow()) {
				mCst.get().rescheduleShowHintMessage();
			}
			BottomPanel bottomPanel = mCst.get().getBottomPanel();
			if (bottomPanel != null) {
				bottomPanel.startFlipping();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		if ((mCst != null) && (mCst.get() != null)) {
			// The view tears itself down before the shared managers are cleared, so its teardown
			// can still reach them.
			mCst.get().cstOnActivityDestroy();
		}
		TickerRestoreManager.clear();
		FlurryController.clear();
		HintMessageManager.clear();		
		DialogFactory.clear();
		CachedApplicationsUtils.clear();
		super.onDestroy();
	}

	public boolean startCacheUpdateTask() {
		String filesPath = getFilesDir().getAbsolutePath();
		// Uses the app's private files directory as the cache location and returns whether
		// startUpdate reported that an update was started.
		return CachedApplicationsUtils.getInstance(filesPath).startUpdate(this, getRemoteFeedUrl());
	}

	public abstract String getFlurryKey();
}
