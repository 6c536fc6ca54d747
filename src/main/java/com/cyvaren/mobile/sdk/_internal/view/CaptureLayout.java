package com.cyvaren.mobile.sdk._internal.view;

import android.graphics.RectF;
import android.view.View;

/**
 * The capture area messages are placed in: the capture view's bounds in its parent, so a message
 * view laid over the same parent draws into it directly.
 */
public class CaptureLayout {
    private final View captureView;

    public CaptureLayout(View captureView) {
        this.captureView = captureView;
    }

    public RectF getCaptureArea() {
        return new RectF(this.captureView.getLeft(), this.captureView.getTop(), this.captureView.getRight(), this.captureView.getBottom());
    }
}
