/*
 * Feeds a list of Application entries to a gallery widget as GalleryItem views. Recycled views are
 * reused, and a view's label and image are rebound only when it does not already show an
 * application with the same name.
 */
package com.mirivan.android.cst.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mirivan.android.common.util.ImageLoader;
import com.mirivan.android.cst.base.bo.Application;
import com.mirivan.android.cst.base.view.GalleryItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class BannerAdapter extends BaseAdapter {
	
	private List<Application> mList;
	private WeakReference<Context> mContext;
	private GalleryItem.Config mItemConfig;

	public BannerAdapter(Context context, GalleryItem.Config itemConfig, List<Application> pListApplication) {
		mList = pListApplication;
		mContext = new WeakReference<Context>(context);
		mItemConfig = itemConfig;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty rather than failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Application, so callers must look up the entry in
		// the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new GalleryItem(mContext.get());
		}
		Application application = mList.get(position);
		GalleryItem itemView = (GalleryItem) convertView;
		// Identity is by name: a recycled view already showing an application of the same name
		// keeps its label and image without reloading.
		if ((itemView.getApplication() == null) || (! itemView.getApplication().getName().equals(application.getName()))) {
			itemView.init(mItemConfig);
			itemView.setLabel(application.getName());
			ImageLoader.getInstance().load(itemView.getScaleImageView(), application);
		    itemView.setApplication(application);
		}
		// Set on every call, even without rebinding, because a recycled view may now sit at a
		// different position.
		itemView.setPosition(position);
		return convertView;
	}
}
