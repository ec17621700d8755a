/*
 * Plain holder of a clip's ids, links and thumbnail size; its one piece of logic is the
 * wide-thumbnail test.
 */
package com.mirivan.android.thedailyshow.content.quote.bo;

/**
 * The clip a quote comes from.
 */
public class Video {

	private String mId;

	private String mTitle;

	private String mThumbnail;

	private String mUrl;

	private String mLink;

	private String mLimelightUrl;

	/**
	 * Boxed, so an unknown size stays null instead of reading as zero; isHdThumbnail relies on
	 * that.
	 */
	private Integer mHeight;

	private Integer mWidth;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.mThumbnail = thumbnail;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		this.mLink = link;
	}

	public String getLimelightUrl() {
		return mLimelightUrl;
	}

	public void setLimelightUrl(String limelightUrl) {
		this.mLimelightUrl = limelightUrl;
	}

	public Integer getHeight() {
		return mHeight;
	}

	public void setHeight(Integer height) {
		this.mHeight = height;
	}

	public Integer getWidth() {
		return mWidth;
	}

	public void setWidth(Integer width) {
		this.mWidth = width;
	}

	/**
	 * An HD thumbnail is a wide (16:9) frame: wider than 4:3. One of unknown size is not.
	 */
	public boolean isHdThumbnail() {
		// The null checks come first, so unboxing never meets null. With 1280x720, 3840 > 2880
		// gives true. With exactly 4:3 such as 640x480, 1920 > 1920 fails, so the answer is false.
		return mWidth != null && mHeight != null && mWidth * 3 > mHeight * 4;
	}
}
