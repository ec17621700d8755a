/*
 * Unchecked exception. FacebookAsynkTask.load catches it and passes it to onFacebookException,
 * where FacebookClient shows its message in a dialog.
 */
package com.mirivan.android.social.facebook;

public class FacebookShareException extends RuntimeException {

	public FacebookShareException() {
		super();
	}

	public FacebookShareException(String detailMessage) {
		super(detailMessage);
	}

	public FacebookShareException(Throwable throwable) {
		super(throwable);
	}

	public FacebookShareException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
