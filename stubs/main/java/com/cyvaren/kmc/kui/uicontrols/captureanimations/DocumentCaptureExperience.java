// Stand-in for the Cyvaren SDK's DocumentCaptureExperience (public API, not to be had here): guides the user over an
// ImageCaptureView with a frame and capture messages, finds the page in preview frames and captures it when steady.
// It posts on the SDK's bus when its page finding finds the page or loses it.
package com.cyvaren.kmc.kui.uicontrols.captureanimations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.cyvaren.kmc.ken.engines.data.BoundingTetragon;
import com.cyvaren.kmc.kui.uicontrols.IImagesCaptured;
import com.cyvaren.kmc.kui.uicontrols.ImageCaptureView;
import com.cyvaren.kmc.kui.uicontrols.ImageCapturedEventListener;
import com.cyvaren.kmc.kui.uicontrols.PageDetectionEvent;
import com.cyvaren.kmc.kui.uicontrols.PageDetectionListener;
import com.cyvaren.mobile.sdk._internal.capture.MessagePresenter;
import com.cyvaren.mobile.sdk._internal.dagger.Injector;
import com.cyvaren.mobile.sdk._internal.impl.event.DocumentDetectedBusEvent;
import com.cyvaren.mobile.sdk._internal.impl.view.CaptureMessageView;
import com.cyvaren.mobile.sdk._internal.impl.view.CaptureMessageView_Factory;
import com.cyvaren.mobile.sdk._internal.view.CaptureLayout;
import com.cyvaren.mobile.sdk._internal.view.FrameTicker;
import com.cyvaren.mobile.sdk._internal.view.IMessageListener;
import com.cyvaren.mobile.sdk._internal.view.OrientationHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentCaptureExperience {
    private final ImageCaptureView captureView;
    private final DocumentCaptureExperienceCriteriaHolder criteria;
    private final List<ImageCapturedEventListener> capturedListeners = new CopyOnWriteArrayList<>();
    private final List<PageDetectionListener> pageListeners = new CopyOnWriteArrayList<>();
    private final ImageCapturedEventListener captureForwarder = this::onImageCaptured;
    private final CaptureMessageView messageView;
    private final GuidanceFrameView frameView;
    private final CaptureMessage holdSteadyMessage = new CaptureMessage("Hold steady");
    private final CaptureMessage holdParallelMessage = new CaptureMessage("Hold the device parallel to the document");
    private final CaptureMessage capturedMessage = new CaptureMessage("Captured");
    private CaptureMessage userInstructionMessage = new CaptureMessage("Fill the frame with the document");
    private CaptureMessage shownMessage;
    private int guidanceFrameColor = Color.WHITE;
    private int steadyGuidanceFrameColor = Color.GREEN;
    private BoundingTetragon lastBound;
    private long steadySince;
    private boolean documentDetected;

    /** Lays the guidance frame and the messages over captureView, in its parent. */
    public DocumentCaptureExperience(ImageCaptureView captureView, DocumentCaptureExperienceCriteriaHolder criteria) {
        this.captureView = captureView;
        this.criteria = criteria;
        Context context = captureView.getContext();
        messageView = CaptureMessageView_Factory.create(() -> context, FrameTicker::new,
                () -> new CaptureLayout(captureView), MessagePresenter::new, OrientationHelper::new).get();
        frameView = new GuidanceFrameView(context);
        ViewGroup parent = (ViewGroup) captureView.getParent();
        parent.addView(frameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(messageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        captureView.addOnImageCapturedEventListener(captureForwarder);
    }

    public CaptureMessage getHoldSteadyMessage() {
        return holdSteadyMessage;
    }

    public CaptureMessage getHoldParallelMessage() {
        return holdParallelMessage;
    }

    public CaptureMessage getCapturedMessage() {
        return capturedMessage;
    }

    public void setUserInstructionMessage(CaptureMessage message) {
        userInstructionMessage = message;
    }

    public void setGuidanceFrameColor(int color) {
        guidanceFrameColor = color;
        frameView.invalidate();
    }

    public void setSteadyGuidanceFrameColor(int color) {
        steadyGuidanceFrameColor = color;
        frameView.invalidate();
    }

    public void addOnImageCapturedEventListener(ImageCapturedEventListener listener) {
        capturedListeners.add(listener);
    }

    public void removeOnImageCapturedEventListener(ImageCapturedEventListener listener) {
        capturedListeners.remove(listener);
    }

    public void addPageDetectionListener(PageDetectionListener listener) {
        pageListeners.add(listener);
    }

    public void removePageDetectionListener(PageDetectionListener listener) {
        pageListeners.remove(listener);
    }

    /** Arms auto capture: the page is looked for in every preview frame and captured once it holds steady. */
    public void takePictureContinually() {
        resetSteady();
        showMessage(userInstructionMessage);
        captureView.setPreviewCallback(this::onPreviewFrame);
    }

    /** Disarms auto capture; pictures are then only taken by force. */
    public void stopCapture() {
        captureView.setPreviewCallback(null);
        resetSteady();
        showMessage(userInstructionMessage);
    }

    /** Releases the camera and the messages. */
    public void destroy() {
        captureView.removeOnImageCapturedEventListener(captureForwarder);
        captureView.release();
        messageView.clear();
        ViewGroup parent = (ViewGroup) messageView.getParent();
        if (parent != null) {
            parent.removeView(messageView);
            parent.removeView(frameView);
        }
        capturedListeners.clear();
        pageListeners.clear();
    }

    private void onPreviewFrame(Bitmap frame) {
        BoundingTetragon bound = findPage(frame);
        if ((bound != null) != documentDetected) {
            documentDetected = bound != null;
            Injector.getInjector(captureView.getContext()).getIBus().post(new DocumentDetectedBusEvent(documentDetected));
        }
        if (bound == null) {
            resetSteady();
            showMessage(userInstructionMessage);
            return;
        }
        PageDetectionEvent event = new PageDetectionEvent(this, bound, frame);
        for (PageDetectionListener listener : pageListeners) {
            listener.onPageDetected(event);
        }
        float tolerance = criteria.getParallelTolerance();
        if (differ(distance(bound.getTopLeft(), bound.getTopRight()), distance(bound.getBottomLeft(), bound.getBottomRight()), tolerance)
                || differ(distance(bound.getTopLeft(), bound.getBottomLeft()), distance(bound.getTopRight(), bound.getBottomRight()), tolerance)) {
            resetSteady();
            showMessage(holdParallelMessage);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (lastBound == null || moved(lastBound, bound) > criteria.getStabilityTolerance() * frame.getWidth()) {
            steadySince = now;
        }
        lastBound = bound;
        frameView.invalidate();
        showMessage(holdSteadyMessage);
        if (now - steadySince >= criteria.getStabilityDurationMs()) {
            resetSteady();
            captureView.forceTakePicture();
        }
    }

    private void onImageCaptured(IImagesCaptured imagesCaptured) {
        showMessage(capturedMessage);
        for (ImageCapturedEventListener listener : capturedListeners) {
            listener.onImageCaptured(imagesCaptured);
        }
    }

    private void resetSteady() {
        lastBound = null;
        frameView.invalidate();
    }

    /** Shows message once; the captured message goes away after its time, the others stay until the next. */
    private void showMessage(CaptureMessage message) {
        if (message == shownMessage) {
            return;
        }
        shownMessage = message;
        messageView.showMessage(message, message != capturedMessage ? null : new IMessageListener() {
            @Override
            public void onStart() {
                if (shownMessage == capturedMessage) {
                    shownMessage = null;
                    messageView.showMessage(null, null);
                }
            }

            @Override
            public void onStop() {
            }
        });
    }

    private static float distance(Point a, Point b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static boolean differ(float a, float b, float tolerance) {
        return Math.abs(a - b) > tolerance * Math.max(a, b);
    }

    private static float moved(BoundingTetragon a, BoundingTetragon b) {
        return Math.max(Math.max(distance(a.getTopLeft(), b.getTopLeft()), distance(a.getTopRight(), b.getTopRight())),
                Math.max(distance(a.getBottomLeft(), b.getBottomLeft()), distance(a.getBottomRight(), b.getBottomRight())));
    }

    /**
     * The page finder: the corners of the region brighter than halfway between the frame's darkest and brightest
     * grey, when that region is at least a tenth of a frame with enough contrast; otherwise null.
     */
    static BoundingTetragon findPage(Bitmap frame) {
        int w = frame.getWidth(), h = frame.getHeight();
        int step = Math.max(1, Math.max(w, h) / 400);
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        int min = 255, max = 0;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            min = Math.min(min, pixels[i]);
            max = Math.max(max, pixels[i]);
        }
        if (max - min < 48) {
            return null;
        }
        int threshold = (min + max) / 2, count = 0, samples = 0;
        Point tl = null, tr = null, bl = null, br = null;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                samples++;
                if (pixels[y * w + x] <= threshold) {
                    continue;
                }
                count++;
                if (tl == null) {
                    tl = new Point(x, y);
                    tr = new Point(x, y);
                    bl = new Point(x, y);
                    br = new Point(x, y);
                }
                if (x + y < tl.x + tl.y) tl.set(x, y);
                if (x + y > br.x + br.y) br.set(x, y);
                if (x - y > tr.x - tr.y) tr.set(x, y);
                if (x - y < bl.x - bl.y) bl.set(x, y);
            }
        }
        if (count * 10 < samples) {
            return null;
        }
        return new BoundingTetragon(tl.x, tl.y, tr.x, tr.y, bl.x, bl.y, br.x, br.y);
    }

    /** The guidance frame: an inset rectangle over the capture view, in the steady colour while holding steady. */
    private class GuidanceFrameView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuidanceFrameView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(lastBound != null ? steadyGuidanceFrameColor : guidanceFrameColor);
            float insetX = captureView.getWidth() * 0.1f, insetY = captureView.getHeight() * 0.1f;
            canvas.drawRect(captureView.getLeft() + insetX, captureView.getTop() + insetY,
                    captureView.getRight() - insetX, captureView.getBottom() - insetY, paint);
        }
    }
}
