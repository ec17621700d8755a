/*
 * Data object for one feed entry, holding its name, order, description and platform variants. On
 * first request it works out a main platform and an application type. Through ILoadImage it
 * produces a banner bitmap, with a blurred outer shadow drawn behind the image, and then caches
 * it.
 */
package com.mirivan.android.cst.base.bo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.mirivan.android.common.util.ImageLoader;

import java.util.List;

public class Application implements ImageLoader.ILoadImage {

	private static final String ANDROID_PLATFORM = "Android";
	private static final String MOBILE_WEB_PLATFORM = "MobileWeb";

	private Integer mOrder = 0;
	private String mName;
	private CharSequence mDescription;
	private List<Platform> mPlatforms;
	private String mAbsolutePath;
	private ApplicationType mApplicationType;
	private Platform mMainPlatform;

	private Bitmap mBitmap;
	private boolean mDescConvert = false;
	private boolean mInitAndDrawShadow = false;


	public Integer getOrder() {
		return mOrder;
	}

	public void setOrder(Integer order) {
		this.mOrder = order;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public CharSequence getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public List<Platform> getPlatforms() {
		return mPlatforms;
	}

	public void setPlatforms(List<Platform> platforms) {
		this.mPlatforms = platforms;
	}
	
	public Platform getMainPlatform() {
		// A null type means the platform scan has not run yet; once set, later setPlatforms calls
		// do not trigger a new scan.
		if (mApplicationType == null) {
			findApplicationPlatformAndType();
		}
		return mMainPlatform;
	}
	
	public ApplicationType getApplicationType() {
		if (mApplicationType == null) {
			findApplicationPlatformAndType();
		}
		return mApplicationType;
	}
	
	/**
	 * Scans in list order and stops at the first platform named Android (ITEM) or MobileWeb (WAP),
	 * ignoring case. For example [MobileWeb, Android] gives WAP, while [iOS] gives NONE with a
	 * null main platform. An empty or null list also gives NONE.
	 */
	private void findApplicationPlatformAndType() {
		if ((mPlatforms != null) && (mPlatforms.size() > 0)) {
			mApplicationType = ApplicationType.NONE;
			for (Platform platform : mPlatforms) {
				String name = platform.getName();
				if (name != null) {
					if (name.equalsIgnoreCase(ANDROID_PLATFORM)) {
						mMainPlatform = platform;
						mApplicationType = ApplicationType.ITEM;
						break;
					} else if (name.equalsIgnoreCase(MOBILE_WEB_PLATFORM)) {
						mMainPlatform = platform;
						mApplicationType = ApplicationType.WAP;
						break;
					}
				}
			}
		} else {
			mApplicationType = ApplicationType.NONE;
		}
	}

	@Override
	public Bitmap load(Context context) {
		// This flag is set after the first attempt even when loading failed, so a failed load
		// keeps returning null without retrying.
		if (mInitAndDrawShadow) {
			return mBitmap;
		} else {
			if (mAbsolutePath != null) {
				// The image always comes from the first platform in the list, not the main
				// platform, so mPlatforms must be non-empty here. With a cache directory, the file
				// name is taken from the image URL; without one, the image is loaded from
				// resources.
				mBitmap = ImageLoader.getInstance().loadFromFile(mAbsolutePath + "/" + ImageLoader.getImageNameFromUrl(mPlatforms.get(0).getImage()));
			} else {
				mBitmap = ImageLoader.getInstance().loadFromResources(context, mPlatforms.get(0).getImage());
			}
			if (mBitmap != null) {
				// draw the image over its blurred outer shadow
		        BlurMaskFilter blurFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
		        Paint shadowPaint = new Paint();
		        shadowPaint.setMaskFilter(blurFilter);
		        int[] offsetXY = new int[2];
		        // With the blur filter, extractAlpha returns a mask larger than the image and
		        // writes into offsetXY where the original sits relative to the mask. Drawing at
		        // minus those offsets places the original exactly over its own shadow.
		        Bitmap shadowImage = mBitmap.extractAlpha(shadowPaint, offsetXY);
		        // The alpha mask cannot hold colour, so it is copied into a mutable ARGB_8888
		        // bitmap before the original is drawn onto it.
		        Bitmap shadowImage32 = shadowImage.copy(Bitmap.Config.ARGB_8888, true);
		        Canvas c = new Canvas(shadowImage32);
		        c.drawBitmap(mBitmap, -offsetXY[0], -offsetXY[1], null);
		        // The original is no longer needed once it is drawn onto the shadow copy, so it is
		        // released and only the composite is kept.
		        mBitmap.recycle();
		        mBitmap = null;
		        System.gc();
		        mBitmap = shadowImage32;
		        mInitAndDrawShadow = true;
		        return mBitmap;
			}
			mInitAndDrawShadow = true;
			return null;
		}
	}

	public String getAbsolutePath() {
		return mAbsolutePath;
	}

	public void setAbsolutePath(String pAbsolutePath) {
		this.mAbsolutePath = pAbsolutePath;
	}

	@Override
	public String toString() {
		return this.mName;
	}
	
	public boolean isWeb() {
		// Triggers the lazy platform scan if needed; true only for type WAP.
		return this.getApplicationType().equals(ApplicationType.WAP);
	}
	
	public enum ApplicationType { WAP, ITEM, NONE }
}
