/*
 * Generic callback for an HTTP call, given either a typed result or an error message and
 * throwable.
 */
package com.minolor.yhsh.utils;

public interface HttpCallBack<T> {
    public void onSuccess(T result);

    public void onFailure(String err, Throwable t);
}
