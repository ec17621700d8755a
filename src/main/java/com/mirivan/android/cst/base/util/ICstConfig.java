/*
 * Configuration contract supplied by the host app: the feed source and main activity, plus nested
 * interfaces for each themed component (ticker, toast, dialog, gallery, cache-update button,
 * splash screen). Components check whether a context implements a nested interface, as the hint
 * layout does with Toast. Style getters return resource ids that are passed to setTextAppearance.
 */
package com.mirivan.android.cst.base.util;

import android.view.Gravity;

public interface ICstConfig
{
	int getDefaultFeed();
	
	String getRemoteFeedUrl();
	
	String getMainApplicationPackageName();
	
	String getMainApplicationActivityClassName();
	
	public interface Ticker
	{
		/**
		 * Maps ticker alignment to Gravity flags. CENTER sets only horizontal centring.
		 */
		public enum Align
		{
			LEFT(Gravity.LEFT),
			RIGHT(Gravity.RIGHT),
			CENTER(Gravity.CENTER_HORIZONTAL);
			
			private int gravity;
			
			private Align(int gravity)
			{
				this.gravity = gravity;
			}
			
			public int getGravity()
			{
				return gravity;
			}
		}
		
		int getTickerTopColor();
		
		int getTickerTextStyle();
		
		Align getTickerAlign();
	}
	
	public interface Toast
	{
		int getToastBGColor();
		
		int getToastTextStyle();
	}

	public interface Dialog
	{
		int getAppDialogBackground();
		
		int getAppDialogTextStyle();
		
		int getAppDialogButtonTextStyle();
		
		int getAppDialogButtonColor();
		
		int getFadingColor();
	}

	public interface Gallery
	{
		int getGalleryItemPortraitTextStyle();
		
		int getGalleryItemLandscapeTextStyle();
		
		int getGalleryBackgroundColor();
	}
	
	public interface UpdateBannersChacheButton
	{
		boolean showUpdateBannersCacheButton();
		
		int getUpdateBunnersCacheButtonBGColor();
		
		int getUpdateBunnersCacheButtonTextStyle();
		
		String getUpdateBunnersCacheButtonText();
	}
	
	public interface SplashScreen
	{
		boolean showIfYouLikeTextAsImage();
		
		int getIfYouLikeTextImageResourceId();
		
		int getBeforeGaleryAnimationFinishedImage();
		
		int getAfterGaleryAnimationFinishedImage();
	}
}
