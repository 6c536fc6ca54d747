// Stand-in for the store's OnSuccessListener: called with a task's result.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
