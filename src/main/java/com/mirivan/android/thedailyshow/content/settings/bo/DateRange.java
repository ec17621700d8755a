package com.mirivan.android.thedailyshow.content.settings.bo;

import java.util.Date;

/**
 * A span of time with the screen the app starts on during it.
 */
public class DateRange {
	private Date mStartDate;
	private Date mEndDate;
	/**
	 * The screen is not a constructor argument and stays null until setScreen runs.
	 */
	private StartupTarget.Screen mScreen;

	public DateRange(Date startDate, Date endDate) {
		mStartDate = startDate;
		mEndDate = endDate;
	}

	public Date getStartDate() {
		return mStartDate;
	}

	public Date getEndDate() {
		return mEndDate;
	}

	public StartupTarget.Screen getScreen() {
		return mScreen;
	}

	public void setScreen(StartupTarget.Screen screen) {
		this.mScreen = screen;
	}
}
