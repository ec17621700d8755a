/*
 * Thrown by executeAsString when a response status is not 200; as an IOException it fits I/O
 * throws clauses.
 */
package com.mirivan.android.common.http.exception;

import java.io.IOException;

public class InvalidStatusException extends IOException {

    private static final long serialVersionUID = 5390007874342523153L;

    public InvalidStatusException() {
        super();
    }

    public InvalidStatusException(String detailMessage) {
        super(detailMessage);
    }
}
