/*
 * Holds the media details of one Item: several descriptive strings, a thumbnail reference and an
 * original air date, all through plain getters and setters.
 */
package com.mirivan.android.thedailyshow.content.mostvideos.bo;

import com.mirivan.android.common.util.StringUtil;

import java.util.Date;

public class MediaGroup {

	private String mTitle;

	private String mCopyright;

	private String mKeywords;

	private String mRating;

	private String mThumbnail;

	private String mContent;

	private String mRestriction;

	private String mCategory;
	/**
	 * Unlike the string fields, this is already a Date, so any parsing has to happen before
	 * setOriginalAirDate is called.
	 */
	private Date originalAirDate;
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getCopyright() {
		return mCopyright;
	}

	public void setCopyright(String copyright) {
		this.mCopyright = copyright;
	}

	public String getKeywords() {
		return mKeywords;
	}

	public void setKeywords(String keywords) {
		this.mKeywords = keywords;
	}

	public String getRating() {
		return mRating;
	}

	public void setRating(String rating) {
		this.mRating = rating;
	}

	/**
	 * Turns an empty thumbnail into null rather than "", the reverse of Item's text getters, so
	 * callers should test for null before loading an image.
	 */
	public String getThumbnail() {
		return StringUtil.isEmpty(mThumbnail) ? null : mThumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.mThumbnail = thumbnail;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public String getRestriction() {
		return mRestriction;
	}

	public void setRestriction(String restriction) {
		this.mRestriction = restriction;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String category) {
		this.mCategory = category;
	}

	public Date getOriginalAirDate() {
		return originalAirDate;
	}

	public void setOriginalAirDate(Date originalAirDate) {
		this.originalAirDate = originalAirDate;
	}

}
