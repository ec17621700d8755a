/*
 * Groups Item entries under one Date and reports itself as fragment type 0; the date is shown
 * through a shared US-locale formatter.
 */
package com.mirivan.android.thedailyshow.content.mostvideos.bo;

import com.mirivan.android.thedailyshow.content.mostvideos.IMostFragmentItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupByDate implements IMostFragmentItem{

	private static final String NEW_DATE_FORMAT = "EEEEE, MMM dd";
	/**
	 * Gives the full weekday, short month and two-digit day, such as "Tuesday, Mar 05".
	 */
	public static final SimpleDateFormat NEW_DATE_FORMATTER = new SimpleDateFormat(NEW_DATE_FORMAT, Locale.US);


	private Date mDate;

	private String mDateAsString;

	private List<Item> mListItem;

	public Date getDate() {
		return mDate;
	}

	public void setDate(Date date) {
		this.mDate = date;
	}

	public List<Item> getListItem() {
		return mListItem;
	}

	public void setListItem(List<Item> listItem) {
		this.mListItem = listItem;
	}

	/**
	 * Creates the list on first use, so items can be added without calling setListItem first.
	 */
	public void addItem(Item item) {
		if (mListItem == null) {
			mListItem = new ArrayList<Item>();
		}

		mListItem.add(item);
	}

	/**
	 * setDate must have been called first, since the formatter needs a date.
	 */
	public String getDateAsString() {
		return NEW_DATE_FORMATTER.format(mDate);
	}

    public int getFragmentType() {
        return 0;
    }
}
