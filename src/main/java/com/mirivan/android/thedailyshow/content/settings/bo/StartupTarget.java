/*
 * Chooses which screen the app opens on by checking rules in a fixed order. A date range
 * containing the current time wins first, then the near-premier rule once a guest index is set,
 * then the premier-drought rule when the last guest date is old enough. Otherwise the default
 * screen is used, which starts as RecentEpisode.
 */
package com.mirivan.android.thedailyshow.content.settings.bo;

import android.content.Context;
import android.util.Log;

import com.mirivan.android.thedailyshow.util.PreferenceUtils;
import com.mirivan.android.thedailyshow.util.TimeZoneUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StartupTarget {
	private Screen mDefaultScreen;
	private List<DateRange> mDateRanges;
	private NearPremier mNearPremier;
	private PremierDrought mPremierDrought;
	private Context mContext;
	
	public StartupTarget(Context context) {
		mDefaultScreen = Screen.RecentEpisode;
		mContext = context;
	}
	
	public void addDateRange(DateRange dr) {
		if (mDateRanges == null) {
			mDateRanges = new ArrayList<DateRange>();
		}
		mDateRanges.add(dr);
	}

	public enum Screen {
		RecentEpisode,
		RecentGuest,
		Popular
	}

	public Screen getDefaultScreen() {
		return mDefaultScreen;
	}

	public void setDefaultScreen(Screen interval) {
		this.mDefaultScreen = interval;
	}

	public List<DateRange> getDateRandges() {
		return mDateRanges;
	}
	
	public void setDateRandges(List<DateRange> dateRandges) {
		this.mDateRanges = dateRandges;
	}
	
	public NearPremier getNearPremier() {
		return mNearPremier;
	}
	
	public void setNearPremier(NearPremier nearPremier) {
		this.mNearPremier = nearPremier;
	}
	
	public PremierDrought getPremierDrought() {
		return mPremierDrought;
	}
	
	public void setPremierDrought(PremierDrought premierDrought) {
		this.mPremierDrought = premierDrought;
	}
	
	/**
	 * Null when no range was ever added or the list is empty.
	 */
	public DateRange getLastDateRange() {
		return mDateRanges == null ? null : mDateRanges.isEmpty() ? null : mDateRanges.get(mDateRanges.size()-1);
	}

	public Screen getScreen() {
		Date rightnow = TimeZoneUtils.getNow();
		if (mDateRanges != null) {
			for (DateRange dr : mDateRanges) {
				// Both bounds are strict, so a time exactly at the start or end does not match;
				// the first matching range in list order wins, and its screen is returned even if
				// null.
				if (dr.getStartDate().compareTo(rightnow) < 0
						&& dr.getEndDate().compareTo(rightnow) > 0) {
					return dr.getScreen();
				}
			}
		}

		// Only the guest index gates this rule; the hour window is not checked here.
		if (mNearPremier != null && mNearPremier.getGuestIndex() != null) {			
			return mNearPremier.getScreen();
		}
		
		Date lastGuestDate = PreferenceUtils.getLastGuestDate(mPremierDrought, mContext);
		if (mPremierDrought != null && lastGuestDate != null) {
			PremierDrought pd = getPremierDrought();
			Calendar cal = TimeZoneUtils.getCalendarNow();
			// Moves now back by the drought length; with 48 hours, satisfied means the last guest
			// date is at least 48 hours before now.
			cal.add(Calendar.HOUR_OF_DAY, - pd.getDroughtLengthHours());
			Date endDate = cal.getTime();
			boolean satisfied = endDate.compareTo(lastGuestDate) >= 0;
			Log.d("premierdrought", "endDate to satisfied " + satisfied + lastGuestDate);
			if( satisfied) {
				return mPremierDrought.getScreen();
			} 
		}
		return mDefaultScreen;			
	}

}
