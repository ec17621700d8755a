package com.mirivan.android.social.common;

/**
 * A status of a Facebook or Twitter user, shown by the status screens.
 */
public class StatusMessage {

	private static final String TYPE_FACEBOOK = "facebook";

	/**
	 * The status screens pass this id to comment, like, reply and retweet.
	 */
	private String id;
	/**
	 * Kept as text; nothing in this class parses it.
	 */
	private String date;
	private String status;
	private String type;
	private String userName;
	private String image;
	private String link;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * A status of type "facebook"; any other type is a Twitter status.
	 */
	public boolean isFb() {
		// The constant comes first, so a null type gives false and counts as Twitter. Case is
		// ignored.
		return TYPE_FACEBOOK.equalsIgnoreCase(type);
	}
}
