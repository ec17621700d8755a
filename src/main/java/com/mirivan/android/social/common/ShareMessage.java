package com.mirivan.android.social.common;

/**
 * What is shared: the plain-text subject and text for other apps, and the status, title,
 * description and link the in-app Facebook and Twitter screens post.
 */
public class ShareMessage {

	/**
	 * These are read by other apps through the plain-text share.
	 */
	private String extraText;
	private String extraSubject;
	/**
	 * These are what the in-app screens post. Every field starts null and stays as last set; no
	 * setter checks its value.
	 */
	private String title;
	private String status;
	private String description;
	private String url;

	public String getExtraText() {
		return extraText;
	}

	public void setExtraText(String extraText) {
		this.extraText = extraText;
	}

	public String getExtraSubject() {
		return extraSubject;
	}

	public void setExtraSubject(String extraSubject) {
		this.extraSubject = extraSubject;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
