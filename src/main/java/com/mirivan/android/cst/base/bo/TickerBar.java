/*
 * Background settings for the ticker: a colour and an image address. The image is loaded lazily,
 * either from a cache directory or from bundled resources.
 */
package com.mirivan.android.cst.base.bo;

import android.content.Context;
import android.graphics.Bitmap;

import com.mirivan.android.common.util.ImageLoader;

public class TickerBar implements ImageLoader.ILoadImage {

	private int mBackgroundColor;
	private String mBackgroundImageUrl;
	private Bitmap mBitmap;
	private String mAbsolutePath;

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.mBackgroundColor = backgroundColor;
	}

	public String getBackgroundImageUrl() {
		return mBackgroundImageUrl;
	}

	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.mBackgroundImageUrl = backgroundImageUrl;
	}
	
	@Override
	public Bitmap load(Context context) {
		// Caches only a non-null result, so a failed load is attempted again on the next call.
		if (mBitmap == null) {
			if (mAbsolutePath != null) {
				// When a cache directory is set, the file name comes from the last part of the
				// image URL; otherwise the address is resolved as a bundled resource.
				mBitmap = ImageLoader.getInstance().loadFromFile(mAbsolutePath + "/" + ImageLoader.getImageNameFromUrl(mBackgroundImageUrl));
			} else {
				mBitmap = ImageLoader.getInstance().loadFromResources(context, mBackgroundImageUrl);
			}
		}
		return mBitmap;
	}

	public void setAbsolutePath(String pAbsolutePath) {
		this.mAbsolutePath = pAbsolutePath;
	}
	
	public String getAbsolutePath() {
		return mAbsolutePath;
	}
	
	@Override
	public String toString() {
		return mBackgroundImageUrl;
	}
}
