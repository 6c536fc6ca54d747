package com.cyvaren.mobile.sdk.extract.id;

/**
 * Gets the result of an asynchronous job, or the error that ended it (then the result is null).
 */
public interface ICompletionListener<T> {
    void onComplete(T result, Exception error);
}
