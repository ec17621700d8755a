/*
 * Holds the item config and the CST config, both through weak references, and turns them into a
 * BannerAdapter over the application list. Both setters must run before initAdapter, which sets an
 * adapter only after setCstConfig has been called.
 */
package com.mirivan.android.cst.base.view;

import android.content.Context;

import com.mirivan.android.cst.base.adapter.BannerAdapter;
import com.mirivan.android.cst.base.bo.Application;
import com.mirivan.android.cst.base.util.ICstConfig;

import java.lang.ref.WeakReference;
import java.util.List;

public class CustomCstGallery extends BaseCstGallery {

	private WeakReference<GalleryItem.Config> galleryItemConfig;
	private WeakReference<ICstConfig> cstConfig;

	public CustomCstGallery(Context context, List<Application> listApplication) {
		super(context, listApplication);

	}


	public void setGalleryItemConfig(GalleryItem.Config galleryItemConfig) {
		this.galleryItemConfig = new WeakReference<GalleryItem.Config>(galleryItemConfig);
	}

	public void setCstConfig(ICstConfig cstConfig) {
		this.cstConfig = new WeakReference<ICstConfig>(cstConfig);
	}

	public void initAdapter() {
		if (this.cstConfig != null) {
			BannerAdapter bannerAdapter = new BannerAdapter(getContext(), this.galleryItemConfig.get(),
					getListApplication());
			setAdapter(bannerAdapter);
		}
	}




}
