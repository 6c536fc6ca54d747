// Stand-in for the store's OnFailureListener: called with a task's failure.
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
