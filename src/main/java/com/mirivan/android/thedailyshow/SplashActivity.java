/*
 * Shows the splash layout for 3000 ms, then opens the tab screen and finishes itself. The timer is
 * posted in onResume and removed in onPause, so leaving the screen early cancels it and a return
 * starts the full delay again.
 */
package com.mirivan.android.thedailyshow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.mirivan.android.c2dm.C2DMessaging;

public class SplashActivity extends XFragmentActivity {

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			SplashActivity.this.startActivity(new Intent(
					SplashActivity.this, MainTabActivity.class));
			finish();
		}
	};
	private Handler handler;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((CoreApplication) getApplication()).getLocalyticsSession().open();
		((CoreApplication) getApplication()).getLocalyticsSession().tagScreen("Splash");
		((CoreApplication) getApplication()).getLocalyticsSession().upload();

		// Must come before setContentView, since a window feature cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_layout);

		handler = new Handler();

	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
	}
	
	
	// open the main screen after the splash delay
	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(runnable, 3000);
	}
	
	@Override
	protected void onDestroy() {
		// Runs on every destroy, including the one that follows the finish after opening the tab
		// screen.
		C2DMessaging.autoRegistering(this);
		super.onDestroy();
	}

}
