/*
 * Carries a message, a cause, or both for content that could not be parsed. Extending Throwable
 * makes it checked, but catch (Exception) does not catch it.
 */
package com.mirivan.android.common.http.exception;

public class ParseContentException extends Throwable{
    
    private static final long serialVersionUID = 5390007874342523153L;

    public ParseContentException() {
        super();
    }

    public ParseContentException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ParseContentException(String detailMessage) {
        super(detailMessage);
    }

    public ParseContentException(Throwable throwable) {
        super(throwable);
    }
    
}
