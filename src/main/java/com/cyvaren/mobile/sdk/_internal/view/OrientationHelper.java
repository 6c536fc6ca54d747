package com.cyvaren.mobile.sdk._internal.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Surface;
import android.view.WindowManager;

import com.cyvaren.kmc.kui.uicontrols.captureanimations.CaptureMessage;

/** Turns and places message bitmaps for the display's rotation. */
public class OrientationHelper {
    private int displayDegrees = 0;

    public void updateDisplayInfo(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                this.displayDegrees = 90;
                break;
            case Surface.ROTATION_180:
                this.displayDegrees = 180;
                break;
            case Surface.ROTATION_270:
                this.displayDegrees = 270;
                break;
            default:
                this.displayDegrees = 0;
        }
    }

    /**
     * Turns the bitmap about its centre so it reads upright when the device is held in the
     * message's orientation, given that the display already turns its content by its rotation.
     */
    public void applyOrientation(Matrix m, int width, int height, CaptureMessage.KUIMessageOrientation orientation) {
        int turn = (this.displayDegrees - orientation.getDegrees() + 360) % 360;
        if (turn != 0) {
            m.postRotate(turn, width / 2f, height / 2f);
        }
    }

    /** Moves the bitmap's centre to the message's position, given as fractions of the capture area. */
    public void applyPosition(Matrix m, RectF captureArea, CaptureMessage message, int width, int height, PointF position) {
        m.postTranslate(captureArea.left + captureArea.width() * position.x - width / 2f,
                captureArea.top + captureArea.height() * position.y - height / 2f);
    }
}
