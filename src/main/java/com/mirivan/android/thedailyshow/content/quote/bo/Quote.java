/*
 * Plain holder filled through its setters: the quote's text, author, title and intro, its date
 * both as text and as a Date, and its clip. The setters store values as given, with no parsing or
 * checks.
 */
package com.mirivan.android.thedailyshow.content.quote.bo;

import java.util.Date;

/**
 * A quote of the show with the clip it comes from.
 */
public class Quote {

	private String mId;

	private String mBody;

	private String mAuthor;

	private String mTitle;

	private String mIntro;

	/**
	 * The text date and mDate are set separately, and nothing here keeps them in step; one may be
	 * set while the other stays null.
	 */
	private String mDateAsStringValue;

	private Date mDate;

	/**
	 * Null until setVideo is called.
	 */
	private Video mVideo;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		this.mBody = body;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String author) {
		this.mAuthor = author;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getIntro() {
		return mIntro;
	}

	public void setIntro(String intro) {
		this.mIntro = intro;
	}

	public String getDateAsStringValue() {
		return mDateAsStringValue;
	}

	public void setDateAsStringValue(String dateAsStringValue) {
		this.mDateAsStringValue = dateAsStringValue;
	}

	public Date getDate() {
		return mDate;
	}

	public void setDate(Date date) {
		this.mDate = date;
	}

	public Video getVideo() {
		return mVideo;
	}

	public void setVideo(Video video) {
		this.mVideo = video;
	}
}
