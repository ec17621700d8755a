/*
 * Unchecked exception for a failed Twitter post. postToTwitter throws it from its response
 * callbacks with the server's error text or "unauthorized".
 */
package com.mirivan.android.social.twitter;

public class TwitterShareException extends RuntimeException {

    public TwitterShareException() {
    }

    public TwitterShareException(String detailMessage) {
	    super(detailMessage);
    }

    public TwitterShareException(Throwable throwable) {
	    super(throwable);
    }

    public TwitterShareException(String detailMessage, Throwable throwable) {
	    super(detailMessage, throwable);
    }

}
