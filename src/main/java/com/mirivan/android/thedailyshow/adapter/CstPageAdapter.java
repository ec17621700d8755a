/*
 * Splits the application list into pages of up to APPS_PER_PAGE and builds each page on demand as
 * a GridView bound to a CstAdapter over that page's slice. The grid itself is the key object
 * handed back to the pager: destroyItem removes it, and isViewFromObject matches it by identity.
 */
package com.mirivan.android.thedailyshow.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mirivan.android.cst.base.bo.Application;
import com.mirivan.android.thedailyshow.R;
import com.mirivan.android.thedailyshow.util.IntentUtils;

import java.util.List;

/**
 * Pages of the "more apps" pager: each page is a grid of APPS_PER_PAGE apps, and tapping one opens
 * its URL.
 */
public class CstPageAdapter extends PagerAdapter {

	private static final int APPS_PER_PAGE = 4;

	private Context mContext;

	private List<Application> mList;

	public CstPageAdapter(Context context, List<Application> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// Ceiling division: 9 apps give (9 + 3) / 4 = 3 pages, 8 give 2, and an empty list gives
		// none.
		return (mList.size() + APPS_PER_PAGE - 1) / APPS_PER_PAGE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For 9 apps, page 2 covers indices 8 up to min(9, 12) = 9, one app. subList is a view of
		// mList, so mList must not change in size while pages are shown.
		final List<Application> page = mList.subList(position * APPS_PER_PAGE,
				Math.min(mList.size(), (position + 1) * APPS_PER_PAGE));
		GridView grid = (GridView) View.inflate(mContext, R.layout.gridview, null);
		grid.setAdapter(new CstAdapter(mContext, page));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// index is relative to the page, so the app is taken from page, not from mList.
				IntentUtils.openBrowser(mContext, page.get(index).getMainPlatform().getUrl());
			}
		});
		container.addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
