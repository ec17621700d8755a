/*
 * Shows the guest schedule as a list and slides a details panel over it when a guest is tapped.
 * onCreate requests the guest list, and success fills the list and wires the row taps.
 * mDetailsFragment is the shared state that marks whether the panel is open, and both the tap
 * handler and onBackPressed check and change it. The parent tab screen calls run on a tab change,
 * which only sets goToTop; onPostResume then consumes that flag and closes an open panel through
 * the same back-press path.
 */
package com.mirivan.android.thedailyshow;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.mirivan.android.common.http.ISuccess;
import com.mirivan.android.thedailyshow.adapter.GuestAdapter;
import com.mirivan.android.thedailyshow.content.ContentProvider;
import com.mirivan.android.thedailyshow.content.guest.bo.GuestItem;
import com.mirivan.android.thedailyshow.fragment.GuestDetailsFragment;
import com.mirivan.android.thedailyshow.fragment.GuestReminderFragment;
import com.mirivan.android.xcalendar.XCalendar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleActivity extends XFragmentActivity implements ISuccess<List<GuestItem>>, Runnable {

	private ListView mListView;
	/**
	 * Non-null exactly while a details panel is added; taps are ignored while it is set, so at
	 * most one panel is open at a time.
	 */
	private GuestDetailsFragment mDetailsFragment;
	
	String GUEST_CLICK_EVENT="Guest Click Event";
	/**
	 * Set by run on a tab change and cleared in onPostResume, so one tab change closes the panel
	 * at most once.
	 */
	private boolean goToTop=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((CoreApplication) getApplication()).getLocalyticsSession().open();
		((CoreApplication) getApplication()).getLocalyticsSession().tagScreen("Schedule");
		((CoreApplication) getApplication()).getLocalyticsSession().upload();

		setContentView(R.layout.schedule_listview);
		mListView = (ListView)findViewById(R.id.listView);
		// The loading view is passed along with this activity as the result callback; success runs
		// with the fetched list.
		ContentProvider.get(this).getGuestList(findViewById(R.id.loading), this, this, null);
		
		((MainTabActivity)getParent()).setTabChangedRunnable(this);
	}

	public void tagGuestClickEvent(String guestName,String guestDate) {
		((CoreApplication) getApplication()).getLocalyticsSession().open();
		Map<String, String> localyticsParameters = new HashMap<String, String>();
		localyticsParameters.put("GUEST DAY", guestDate);
		localyticsParameters.put("GUEST NAME", guestName);
		
		((CoreApplication) getApplication()).getLocalyticsSession().tagEvent(GUEST_CLICK_EVENT, localyticsParameters);
	}

	@Override
	public void success(final List<GuestItem> items) {
		// A null list sets no adapter and no tap handler, so the list stays empty.
		if(items != null) {
			final GuestAdapter adapter = new GuestAdapter(this, items, new XCalendar(this));
			
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(mDetailsFragment == null) {
						Animation anim = AnimationUtils.loadAnimation(ScheduleActivity.this, R.anim.slide_out_left);
			            anim.setFillAfter(true);
			            mListView.startAnimation(anim);
						
						final GuestItem item = (GuestItem)parent.getItemAtPosition(position);
	
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						mDetailsFragment = GuestDetailsFragment.newInstance(item, "Schedule",false);
						// The same animation pair is set again on the removing transaction in
						// onBackPressed.
						ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
						ft.add(R.id.fragmentContainer, mDetailsFragment).commit();
						
						findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
						
						tagGuestClickEvent(items.get(position).getTitle().toString(), items.get(position).getDate().toString());
					}
				}
			});
			
			// Redraws the rows whenever stored reminders change, so the list follows changes made
			// in the reminder dialog.
			GuestReminderFragment.addStorageListener(null, new Runnable(){

				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
				
			});
		}
	}

	@Override
	public void onBackPressed() {
		// A visible reminder overlay takes the back press first; when hideIfExists reports true,
		// the panel and the activity are left as they are.
		if(!GuestReminderFragment.hideIfExists(true)) {
			if(mDetailsFragment == null) { 
				super.onBackPressed(); 
			} else {
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
	            anim.setFillAfter(true);
	            mListView.startAnimation(anim);
				
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
				ft.remove(mDetailsFragment).commit();
				
				// Cleared after removal so the next tap can open a new panel.
				mDetailsFragment = null;
			}
		}
	}
	
	public void onReminderButtonClick(final View view) {
		FlurryAgent.onEvent("click_reminder_guest");
		// Only the anonymous reminder fragment is constructed here and no reference is kept; the
		// guest is read from the tapped view's tag, which must hold a GuestItem or the cast fails.
		new GuestReminderFragment(getSupportFragmentManager()) {

			@Override
			public GuestItem getGuestItem() {
				return (GuestItem)view.getTag();
			}

			@Override
			public boolean isMostRecent() {
				return false;
			}

			@Override
			public String fromScreen() {
				return "Schedule";
			}
			
		};
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Any reminder overlay is hidden, passing false instead of the back-press true, before the
		// superclass saves state.
		GuestReminderFragment.hideIfExists(false);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		if(goToTop) {
			goToTop = false;
			
			if(mDetailsFragment != null) {
				// Reuses the back-press path; if hideIfExists reports true there, the panel stays
				// open this time, since goToTop is already cleared.
				onBackPressed();
			}
		}
	}

	@Override
	public void run() {
		goToTop = true;
	}
}
