/*
 * Signals that a request could not reach the server or its transfer failed. It extends Throwable
 * directly, so it is checked, yet catch (Exception) blocks do not catch it.
 */
package com.mirivan.android.common.http.exception;

public class InternetConnectionException extends Throwable {

    private static final long serialVersionUID = -3763637289670898224L;

    public InternetConnectionException() {
        super();
    }

    public InternetConnectionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public InternetConnectionException(String detailMessage) {
        super(detailMessage);
    }

    public InternetConnectionException(Throwable throwable) {
        super(throwable);
    }

}
