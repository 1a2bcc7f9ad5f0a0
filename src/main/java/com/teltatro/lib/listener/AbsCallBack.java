/*
 * Callback base receiving either a typed success result or an error code and message.
 */
package com.teltatro.lib.listener;

public abstract class AbsCallBack<T> {
    public abstract void OnSuccessListener(T obj);
    public abstract void OnErrorListener(String errorCode, String message);
}
