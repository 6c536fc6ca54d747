// Stand-in for the Cyvaren SDK's CaptureMessage (public API, not to be had here): a capture message's text and look.
package com.cyvaren.kmc.kui.uicontrols.captureanimations;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import java.util.Arrays;
import java.util.Objects;

/**
 * A message shown over the capture view: its text at a text size (sp) and the orientation it is read
 * in; it has no icons, is visible and is centred in the capture area (position as fractions of it).
 * Two messages with the same content are equal.
 */
public class CaptureMessage {
    /** The device orientation a message is read in. */
    public enum KUIMessageOrientation {
        PORTRAIT(0), LANDSCAPE(90);

        private final int degrees;

        KUIMessageOrientation(int degrees) {
            this.degrees = degrees;
        }

        public int getDegrees() {
            return degrees;
        }
    }

    private String message = "";
    private int textSize = 20;
    private final Drawable[] messageIcons = null;
    private final boolean visibility = true;
    private KUIMessageOrientation orientation = KUIMessageOrientation.PORTRAIT;
    private final PointF position = new PointF(0.5f, 0.5f);

    public CaptureMessage() {
    }

    public CaptureMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public Drawable[] getMessageIcons() {
        return messageIcons;
    }

    public boolean getVisibility() {
        return visibility;
    }

    public KUIMessageOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(KUIMessageOrientation orientation) {
        this.orientation = orientation;
    }

    public PointF getPosition() {
        return position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CaptureMessage)) {
            return false;
        }
        CaptureMessage other = (CaptureMessage) o;
        return textSize == other.textSize && visibility == other.visibility && Objects.equals(message, other.message)
                && Arrays.equals(messageIcons, other.messageIcons) && orientation == other.orientation
                && Objects.equals(position, other.position);
    }

    @Override
    public int hashCode() {
        return Objects.hash(message, textSize, visibility, orientation, position) * 31 + Arrays.hashCode(messageIcons);
    }
}
