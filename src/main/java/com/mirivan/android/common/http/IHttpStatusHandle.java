package com.mirivan.android.common.http;

/**
 * Callback for execute(): success gets the body for 200 or 403, error gets it for any other status.
 */
public interface IHttpStatusHandle {
    void success(String string, Integer status);

    void error(String string, Integer status);
}
