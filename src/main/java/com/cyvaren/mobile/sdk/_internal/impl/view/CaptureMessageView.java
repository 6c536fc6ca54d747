/*
 * Draws one capture message at a time as a bitmap that scales in, stays, then scales out.
 * showMessage only records a pending MessageState. Each onDraw calls updateActiveMessage to
 * promote, deactivate or drop states by elapsed time, then builds a matrix from the fade curve,
 * the orientation helper and the capture area, and draws the current icon frame. The injected
 * ticker, layout, presenter and orientation helper must be set before the view is attached or
 * drawn.
 */
package com.cyvaren.mobile.sdk._internal.impl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import com.cyvaren.kmc.kui.uicontrols.captureanimations.CaptureMessage;
import com.cyvaren.mobile.sdk._internal.capture.MessagePresenter;
import com.cyvaren.mobile.sdk._internal.view.CaptureLayout;
import com.cyvaren.mobile.sdk._internal.view.FrameTicker;
import com.cyvaren.mobile.sdk._internal.view.IMessageListener;
import com.cyvaren.mobile.sdk._internal.view.IMessageView;
import com.cyvaren.mobile.sdk._internal.view.OrientationHelper;

public class CaptureMessageView extends View implements IMessageView {
    private static final long FADE_IN_MS = 400L;
    private static final long FADE_OUT_MS = 300L;
    /**
     * Delay handed to the frame ticker on attach and whenever the view becomes VISIBLE.
     */
    private static final int FRAME_DELAY_MS = 16;
    /**
     * Serves both as the frame length for icon cycling and as the display duration of the
     * two-argument showMessage.
     */
    private static final int ICON_CYCLE_MS = 500;
    /**
     * State being drawn. It stays set during its fade-out, so isMessageDisplayed is true until the
     * state is dropped.
     */
    private MessageState currentMessage;
    /**
     * Latest state from showMessage. Promotion copies it into currentMessage without clearing it,
     * so both can refer to the same state until showMessage or recycle replaces it.
     */
    private MessageState pendingMessage;
    /**
     * These four are package-private so the members injector can assign them after construction,
     * and they are null until then.
     */
    CaptureLayout captureLayout;
    FrameTicker frameTicker;
    MessagePresenter messagePresenter;
    OrientationHelper orientationHelper;
    private Matrix drawMatrix = new Matrix();
    private RectF viewBounds = new RectF();
    private RectF targetBounds = new RectF();
    /**
     * Never drawn. It is used only in an equals check in updateActiveMessage: a current message
     * equal to it is deactivated after its display time even if persistent.
     */
    private final CaptureMessage placeholderMessage = new CaptureMessage();

    protected class MessageState implements IMessageListener {
        private final IMessageListener listener;
        private final CaptureMessage message;
        /**
         * Timestamp of the last setActive call, or -1 before any.
         */
        private long activatedAt = -1;
        private boolean active = false;
        public Bitmap[] iconBitmaps;
        public boolean persistent = false;
        private int displayDuration = 0;

        MessageState(CaptureMessage cMessage, IMessageListener listener) {
            this.message = cMessage;
            this.listener = listener;
        }

        /**
         * Renders the frames once and caches them. With no icons there is one bitmap of the
         * message alone (null icon); otherwise there is one bitmap per icon, in icon order.
         */
        private Bitmap[] loadIcons() {
            if (this.iconBitmaps == null) {
                if (this.message.getMessageIcons() == null || this.message.getMessageIcons().length <= 0) {
                    this.iconBitmaps = new Bitmap[1];
                    this.iconBitmaps[0] = new MessageBitmapView(CaptureMessageView.this.getContext(), this.message, null).getViewBitmap();
                } else {
                    this.iconBitmaps = new Bitmap[this.message.getMessageIcons().length];
                    for (int i = 0; i < this.message.getMessageIcons().length; i++) {
                        this.iconBitmaps[i] = new MessageBitmapView(CaptureMessageView.this.getContext(), this.message, this.message.getMessageIcons()[i]).getViewBitmap();
                    }
                }
            }
            return this.iconBitmaps;
        }

        public Bitmap getBitmap() {
            Bitmap[] icons = loadIcons();
            // loadIcons always yields at least one entry, so this only trips if the public
            // iconBitmaps field was given an empty array.
            if (icons.length < 1) {
                throw new IllegalStateException();
            }
            // The frame index advances every 500 ms and wraps: with 3 icons and 1200 ms elapsed,
            // 1200/500 = 2 and 2 % 3 = 2. The clock restarts on deactivation, so the cycle
            // restarts during fade-out.
            return icons[(getElapsedMillis() / CaptureMessageView.ICON_CYCLE_MS) % icons.length];
        }

        public boolean isActive() {
            return this.active;
        }

        @Override
		public void onStart() {
            if (this.listener != null) {
                this.listener.onStart();
            }
        }

        @Override
		public void onStop() {
            if (this.listener != null) {
                this.listener.onStop();
            }
        }

        /**
         * Frees every cached bitmap and drops the array, so a later getBitmap builds them anew.
         */
        public void recycle() {
            if (this.iconBitmaps != null) {
                for (Bitmap b : this.iconBitmaps) {
                    if (!b.isRecycled()) {
                        b.recycle();
                    }
                }
                this.iconBitmaps = null;
            }
        }

        public void setActive(boolean active) {
            // The clock restarts on both activation and deactivation, so elapsed time measures the
            // fade-in or the fade-out respectively.
            this.activatedAt = System.currentTimeMillis();
            this.active = active;
        }

        public int getElapsedMillis() {
            return (int) (System.currentTimeMillis() - this.activatedAt);
        }

        public int getDisplayDuration() {
            return this.displayDuration;
        }

        public void setDisplayDuration(int displayDuration) {
            this.displayDuration = displayDuration;
        }
    }

    public CaptureMessageView(Context context) {
        super(context);
    }

    // Promotes the pending message, deactivates the current one after its display time
    // and drops it once its fade-out has finished.
    private void updateActiveMessage() {
        // Stays true when a different message is pending, so an inactive current state is dropped
        // at once instead of finishing its fade-out.
        boolean shouldFadeOut = true;
        if (this.currentMessage == null) {
            this.currentMessage = this.pendingMessage;
            if (this.currentMessage != null) {
                this.currentMessage.setActive(true);
                this.currentMessage.onStart();
            }
        } else if (!this.currentMessage.isActive() || this.currentMessage.getElapsedMillis() >= this.currentMessage.getDisplayDuration() + FADE_IN_MS) {
            if (!this.currentMessage.isActive()) {
                if (this.pendingMessage == null || this.pendingMessage.message.equals(this.currentMessage.message)) {
                    // With nothing new pending, or the same message pending, a non-persistent
                    // state waits until its 300 ms fade-out has passed; a persistent one is
                    // dropped at once.
                    shouldFadeOut = this.currentMessage.persistent || this.currentMessage.getElapsedMillis() > FADE_OUT_MS;
                }
                if (shouldFadeOut) {
                    this.currentMessage.recycle();
                    this.currentMessage.onStop();
                    // Clearing the slot lets the next frame promote pendingMessage.
                    this.currentMessage = null;
                }
            } else if (this.pendingMessage == null || !this.pendingMessage.message.equals(this.currentMessage.message) || !this.currentMessage.persistent || !this.currentMessage.message.getVisibility() || this.currentMessage.message.equals(this.placeholderMessage)) {
                this.currentMessage.setActive(false);
            }
        }
    }

    /**
     * Returns a scale about the bitmap centre: 1 while active, 0 once inactive, and the curve
     * value during the first 400 ms active or the first 300 ms inactive. The matrix is a reused
     * field, so each call overwrites the previous result.
     */
    protected Matrix computeDrawMatrix(MessageState m, int width, int height) {
        float scalingFactor;
        float f;
        this.drawMatrix.reset();
        if (m.isActive()) {
            scalingFactor = 1.0f;
        } else {
            scalingFactor = 0.0f;
        }
        if (m.isActive() && m.getElapsedMillis() < FADE_IN_MS) {
            scalingFactor = computeFadeFactor(m.getElapsedMillis(), FADE_IN_MS);
        } else if (!m.isActive() && m.getElapsedMillis() < FADE_OUT_MS) {
            // Fade-out runs the curve backwards: elapsed 0 gives timeRemaining 300 and factor 1.0,
            // and elapsed near 300 gives a factor near 0.2.
            f = FADE_OUT_MS - m.getElapsedMillis();
            scalingFactor = computeFadeFactor(f, FADE_OUT_MS);
        }
        this.viewBounds.right = width;
        this.viewBounds.bottom = height;
        // viewBounds keeps left and top at 0. For width 200 and factor 0.5, f = 0.25 and the
        // target spans 50..150, so the bitmap shrinks around its centre. Factors above 1 make f
        // negative and enlarge it.
        f = (1.0f - scalingFactor) / 2.0f;
        this.targetBounds.left = this.viewBounds.width() * f;
        this.targetBounds.top = this.viewBounds.height() * f;
        this.targetBounds.right = this.targetBounds.left + (this.viewBounds.width() * scalingFactor);
        this.targetBounds.bottom = this.targetBounds.top + (this.viewBounds.height() * scalingFactor);
        this.drawMatrix.setRectToRect(this.viewBounds, this.targetBounds, Matrix.ScaleToFit.CENTER);
        return this.drawMatrix;
    }

    @Override
    public void showMessage(CaptureMessage message, IMessageListener listener) {
        // Display duration defaults to 500 ms, not persistent.
        showMessage(message, listener, ICON_CYCLE_MS, false);
    }

    @Override
    public void showMessage(CaptureMessage message, IMessageListener listener, int displayDuration) {
        showMessage(message, listener, displayDuration, false);
    }

    @Override
    public void showMessage(CaptureMessage message, IMessageListener listener, int displayDuration, boolean persist) {
        // The text reaches the presenter and the content description at once, but the bitmap
        // changes only when a later onDraw promotes the pending state.
        if (message != null) {
            String accessible = message.getMessage();
            this.messagePresenter.present(getView(), accessible);
            setContentDescription(accessible);
            this.pendingMessage = new MessageState(message, listener);
            this.pendingMessage.setDisplayDuration(displayDuration);
            this.pendingMessage.persistent = persist;
            return;
        }
        // Clearing the pending state lets the current message be deactivated when its display time
        // ends.
        this.pendingMessage = null;
    }

    // Scale curve over the duration: grows past full size, shrinks back below it, then settles at full size.
    protected float computeFadeFactor(float timeRemaining, float totalDuration) {
        // For the 400 ms fade-in: 0 ms gives 0.2, 100 ms gives 0.875, 200 ms gives 1.0, 300 ms
        // gives 0.925 and 400 ms gives 1.0. Inputs outside 0..total give 0.
        float upInterval = totalDuration / 3.0f;
        if (timeRemaining < 0.0f || timeRemaining > totalDuration) {
            return 0.0f;
        }
        if (timeRemaining < upInterval) {
            return ((timeRemaining * 0.9f) / upInterval) + 0.2f;
        }
        if (timeRemaining < 2.0f * upInterval) {
            return 1.1f - (((timeRemaining - upInterval) * 0.2f) / upInterval);
        }
        return (((timeRemaining - (2.0f * upInterval)) * 0.1f) / upInterval) + 0.9f;
    }

    @Override
    public void clear() {
        // Drops both states with their bitmaps, then invalidates so the next draw is empty.
        recycle();
        invalidate();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isMessageDisplayed() {
        return this.currentMessage != null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // State advances only inside onDraw, so the animation moves only as the view is redrawn.
        this.frameTicker.start(this, FRAME_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.frameTicker.stop();
        recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This must run first, because it may promote, deactivate or drop currentMessage before
        // the null check.
        updateActiveMessage();
        if (this.currentMessage != null) {
            // A hidden message stays current and its clock keeps running; it is just not drawn.
            if (this.currentMessage.message.getVisibility()) {
                Bitmap bm = this.currentMessage.getBitmap();
                if (!bm.isRecycled()) {
                    // The matrix starts as the fade scale; orientation and then capture-area
                    // position are applied on top, both sized by the bitmap.
                    Matrix m = computeDrawMatrix(this.currentMessage, bm.getWidth(), bm.getHeight());
                    this.orientationHelper.applyOrientation(m, bm.getWidth(), bm.getHeight(), this.currentMessage.message.getOrientation());
                    this.orientationHelper.applyPosition(m, this.captureLayout.getCaptureArea(), this.currentMessage.message, bm.getWidth(), bm.getHeight(), this.currentMessage.message.getPosition());
                    canvas.drawBitmap(bm, m, null);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.orientationHelper.updateDisplayInfo(getContext());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // INVISIBLE leaves the ticker as it is.
        if (visibility == View.GONE) {
            this.frameTicker.stop();
        } else if (visibility == View.VISIBLE) {
            this.frameTicker.start(this, FRAME_DELAY_MS);
        }
    }

    /**
     * Unlike MessageState.recycle, this also empties both slots, and no listener gets onStop.
     */
    public void recycle() {
        if (this.currentMessage != null) {
            this.currentMessage.recycle();
            this.currentMessage = null;
        }
        if (this.pendingMessage != null) {
            this.pendingMessage.recycle();
            this.pendingMessage = null;
        }
    }
}
