package com.mirivan.android.thedailyshow.content.mostvideos.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel of a video feed with its items in feed order.
 */
public class Channel {

	/**
	 * Every field is null until its setter runs; the setters check nothing.
	 */
	private String mTitle;

	private String mLink;

	private String mDescription;

	private String mLanguage;

	private String mCopyright;

	private List<Item> mListItem;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		this.mLink = link;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public void setLanguage(String language) {
		this.mLanguage = language;
	}

	public String getCopyright() {
		return mCopyright;
	}

	public void setCopyright(String copyright) {
		this.mCopyright = copyright;
	}

	/**
	 * Items keep the order of the calls; the list is created by the first add.
	 */
	public void addItem(Item item) {
		if (mListItem == null) {
			mListItem = new ArrayList<Item>();
		}
		mListItem.add(item);
	}

	/**
	 * Null until the first item is added, so a channel without items reads as no result.
	 */
	public List<Item> getListItem() {
		return mListItem;
	}
}
