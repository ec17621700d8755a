/*
 * Holds a near-premier rule: hours before and after, the screen to open, and a guest index that
 * stays null until set; StartupTarget.getScreen returns this screen only once that index is set.
 */
package com.mirivan.android.thedailyshow.content.settings.bo;

public class NearPremier {
	private StartupTarget.Screen mScreen;
	private int mHoursBefore;
	private int mHoursAfter;
	private Integer mGuestIndex;

	public NearPremier(int hoursBefore, int hoursAfter) {
		super();
		this.mHoursBefore = hoursBefore;
		this.mHoursAfter = hoursAfter;
	}
	
	public StartupTarget.Screen getScreen() {
		return mScreen;
	}
	public void setScreen(StartupTarget.Screen screen) {
		this.mScreen = screen;
	}
	public int getHoursBefore() {
		return mHoursBefore;
	}
	public void setHoursBefore(int hoursBefore) {
		this.mHoursBefore = hoursBefore;
	}
	public int getHoursAfter() {
		return mHoursAfter;
	}
	public void setHoursAfter(int hoursAfter) {
		this.mHoursAfter = hoursAfter;
	}

	public Integer getGuestIndex() {
		return mGuestIndex;
	}
	
	/**
	 * Takes an int, so once set, the index cannot be cleared back to null.
	 */
	public void setGuestIndex(int guestIndex) {
		this.mGuestIndex = guestIndex;
	}
}
