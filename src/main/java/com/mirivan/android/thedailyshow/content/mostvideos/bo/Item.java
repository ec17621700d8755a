/*
 * Holds one most-videos entry: plain strings for link, referrer, description, publication date,
 * title and guid, plus a MediaGroup with its media details.
 */
package com.mirivan.android.thedailyshow.content.mostvideos.bo;

import com.mirivan.android.common.util.StringUtil;

public class Item {

	private String mLink;

	private String mReferrerPageUrl;

	private MediaGroup mMediaGroup;

	private String mDescription;

	/**
	 * Kept as the raw text from the source; this class never parses it into a Date.
	 */
	private String mPubDateAsStringValue;

	private String mTitle;

	private String mGuid;

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		this.mLink = link;
	}

	public String getReferrerPageUrl() {
		return mReferrerPageUrl;
	}

	public void setReferrerPageUrl(String referrerPageUrl) {
		this.mReferrerPageUrl = referrerPageUrl;
	}

	public MediaGroup getMediaGroup() {
		return mMediaGroup;
	}

	public void setMediaGroup(MediaGroup mediaGroup) {
		this.mMediaGroup = mediaGroup;
	}

	/**
	 * Never returns null: an empty or missing title comes back as "", so callers can show or
	 * concatenate it directly.
	 */
	public String getTitle() {
		return StringUtil.isEmpty(mTitle) ? "" : mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getPubDateAsStringValue() {
		return mPubDateAsStringValue;
	}

	public void setPubDateAsStringValue(String pubDate) {
		this.mPubDateAsStringValue = pubDate;
	}

	/**
	 * Same rule as the title: an empty or missing description is returned as "".
	 */
	public String getDescription() {
		return StringUtil.isEmpty(mDescription) ? "" : mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public void setGuid(String guid) {
		this.mGuid = guid;
	}

	public String getGuid() {
		return mGuid;
	}

}
