package com.mirivan.android.thedailyshow.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mirivan.android.thedailyshow.content.guest.bo.GuestItem;
import com.mirivan.android.thedailyshow.content.mostvideos.IMostFragmentItem;
import com.mirivan.android.thedailyshow.fragment.GuestDetailsFragment;
import com.mirivan.android.thedailyshow.fragment.MostRecentItemFragment;
import com.viewpagerindicator.TitleProvider;

import java.util.List;

/**
 * Supplies ViewPager pages and indicator titles from one list. Items of fragment type 0 become
 * MostRecentItemFragment by position, others become GuestDetailsFragment, and each page's title is
 * the item's date string.
 */
public class MostRecentFragmentAdapter extends FragmentPagerAdapter implements TitleProvider {
	private List<? extends IMostFragmentItem>  mList;
	
	public MostRecentFragmentAdapter(FragmentManager fm, List<? extends IMostFragmentItem> result){
		super(fm);
		mList = result;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Any type other than 0 is cast to GuestItem, so a non-guest item with a non-zero type
		// throws ClassCastException.
		return (mList.get(position).getFragmentType() == 0) ? 
				MostRecentItemFragment.newInstance(position)
				: GuestDetailsFragment.newInstance((GuestItem) mList.get(position), "MostRecent", true);
	}

	@Override
	public String getTitle(int position) {
		return mList.get(position).getDateAsString();
	}

	public List<IMostFragmentItem> getList() {
		// Unchecked cast of the same list object the pager reads, not a copy.
		return (List<IMostFragmentItem>) mList;
	}
	
}
