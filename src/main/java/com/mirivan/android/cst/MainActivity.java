/*
 * Supplies the concrete settings that the shared activity base and its views read through the
 * ICstConfig sub-interfaces: the bundled feed resource, the remote feed address, the analytics
 * key, colours, text styles, drawables, switches and the ticker alignment. Colours are packed ARGB
 * ints, so the top byte is opacity: 0xA2FFFFFF is white at 162 of 255 opacity, about 64%, and
 * 0xff375D04 is fully opaque.
 */
package com.mirivan.android.cst;

import com.mirivan.android.cst.base.AbstractCstActivity;
import com.mirivan.android.cst.base.util.ICstConfig;

public class MainActivity extends AbstractCstActivity implements ICstConfig.Ticker, ICstConfig.Gallery, ICstConfig.Dialog, ICstConfig.Toast, ICstConfig.SplashScreen, ICstConfig.UpdateBannersChacheButton {

	@Override
	public int getDefaultFeed() {
		return R.xml.cst_feed;
	}

	@Override
	public String getRemoteFeedUrl() {
		// The base class passes this address to the cache update task as the feed to download; it
		// is a fixed string, so a different feed needs a change here.
		return "http://feed-service.example/service1/dispatch.htm?feed=1500&mgid=mgid:jcr:content:mobile-app-wrapper:b3e7f3e3-3a98-461d-9849-42e4e8966a4c&plugin.env=UDTP&platform=Android;MobileWeb";
	}

	@Override
	public String getFlurryKey() {
		// Read from string resources rather than hard-coded, and passed to the analytics session
		// in the base class's onStart.
		return getString(R.string.flurry_key);
	}

	@Override
	public int getTickerTopColor() {
		return 0xA2FFFFFF;
	}

	@Override
	public int getGalleryBackgroundColor() {
		return 0xB0FFFFFF;
	}

	@Override
	public int getAppDialogBackground() {
		return 0xffffffff;
	}

	@Override
	public int getAppDialogButtonColor() {
		return 0xff375D04;
	}

	@Override
	public int getFadingColor() {
		// Same translucency as the ticker colour (0xA2) but black, so faded areas are darkened
		// rather than lightened.
		return 0xA2000000;
	}

	@Override
	public int getGalleryItemPortraitTextStyle() {
		return R.style.GalleryItemPortraitLabel;
	}

	@Override
	public int getGalleryItemLandscapeTextStyle() {
		return R.style.GalleryItemLandscapeLabel;
	}

	@Override
	public int getTickerTextStyle() {
		return R.style.TickerText;
	}

	@Override
	public int getAppDialogTextStyle() {
		return R.style.DialogText;
	}

	@Override
	public int getAppDialogButtonTextStyle() {
		return R.style.DialogButtonText;
	}

	@Override
	public int getToastTextStyle() {
		return R.style.ToastText;
	}

	@Override
	public int getToastBGColor() {
		return 0xffffffff;
	}

	@Override
	public int getAfterGaleryAnimationFinishedImage() {
		return R.drawable.cst_continue_button_image;
	}

	@Override
	public int getBeforeGaleryAnimationFinishedImage() {
		return R.drawable.cst_default_background_image;
	}

	@Override
	public String getMainApplicationActivityClassName() {
		// for example: com.mirivan.android.cst.MainActivity
		return "com.mirivan.android.cst.MainActivity";
	}

	@Override
	public String getMainApplicationPackageName() {
		// for example: com.mirivan.android.cst
		return "com.mirivan.android.cst";
	}

	@Override
	public int getUpdateBunnersCacheButtonBGColor() {
		return 0xffffffff;
	}

	@Override
	public String getUpdateBunnersCacheButtonText() {
		return "Update Banners";
	}

	@Override
	public int getUpdateBunnersCacheButtonTextStyle() {
		return R.style.UpdateBannersCacheButtonText;
	}

	@Override
	public boolean showUpdateBannersCacheButton() {
		// SET TO FALSE TO HIDE THE UPDATE BANNERS BUTTON
		return true;
	}

	@Override
	public int getIfYouLikeTextImageResourceId() {
		return R.drawable.cst_ifyoulike_text;
	}

	@Override
	public boolean showIfYouLikeTextAsImage() {
		// SET TRUE TO SHOW 'IF YOU LIKE' AS AN IMAGE,
		// SET FALSE TO SHOW IT AS TEXT
		return true;
	}

	@Override
	public ICstConfig.Ticker.Align getTickerAlign() {
		// Returned as a constant of the nested Align enum, so only the values that enum defines
		// can be used here.
		return ICstConfig.Ticker.Align.RIGHT;
	}
	
	
}
