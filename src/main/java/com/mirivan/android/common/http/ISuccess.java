/*
 * Callback that receives a single result value of type T.
 */
package com.mirivan.android.common.http;

public interface ISuccess<T> {

    public void success(T t);
}
