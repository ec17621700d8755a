/*
 * Holds a premier-drought rule, a length in hours and the screen to open; StartupTarget.getScreen
 * returns that screen when the last guest date is at least this many hours before now.
 */
package com.mirivan.android.thedailyshow.content.settings.bo;

public class PremierDrought {
	private StartupTarget.Screen mScreen;
	private int mDroughtLengthHours;

	public PremierDrought(int droughtLengthHours) {
		mDroughtLengthHours = droughtLengthHours;
		
	}

	public StartupTarget.Screen getScreen() {
		return mScreen;
	}

	public void setScreen(StartupTarget.Screen screen) {
		this.mScreen = screen;
	}

	public int getDroughtLengthHours() {
		return mDroughtLengthHours;
	}

	public void setDroughtLengthHours(int droughtLengthHours) {
		this.mDroughtLengthHours = droughtLengthHours;
	}

	/**
	 * Starts false; only setSatisfied changes it.
	 */
	private boolean isSatisfied = false;
	
	public boolean isSatisfied() {
		return isSatisfied;
	}

	public void setSatisfied(boolean satisfied) {
		this.isSatisfied = satisfied;
	}

	
}
