// Stand-in for the Cyvaren SDK's ImageCaptureView (public API; the camera is a device): its camera takes its
// pictures from the image file named by the system property "capture.picture"; preview frames are that picture
// scaled down. Like a camera it posts on the SDK's bus each preview frame it delivers, its focus (true once
// initialised) and its steadiness (the picture does not move, so always steady).
package com.cyvaren.kmc.kui.uicontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.kmc.kui.uicontrols.data.Flash;
import com.cyvaren.mobile.sdk._internal.IBus;
import com.cyvaren.mobile.sdk._internal.dagger.Injector;
import com.cyvaren.mobile.sdk._internal.impl.event.FocusChangedBusEvent;
import com.cyvaren.mobile.sdk._internal.impl.event.PreviewImageReadyBusEvent;
import com.cyvaren.mobile.sdk._internal.impl.event.StabilityBusEvent;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageCaptureView extends FrameLayout {
    public static final String PICTURE_PROPERTY = "capture.picture";
    /** Preview frames are the picture at 1/PREVIEW_DIVISOR of its size. */
    private static final int PREVIEW_DIVISOR = 2;
    private static final long FRAME_INTERVAL_MS = 100;

    /** Receives the camera's preview frames while the view is shown. */
    public interface PreviewCallback {
        void onPreviewFrame(Bitmap frame);
    }

    private final List<CameraInitializationListener> initListeners = new CopyOnWriteArrayList<>();
    private final List<ImageCapturedEventListener> capturedListeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Runnable frameTick = this::deliverFrame;
    private Flash flash = Flash.OFF;
    private boolean initialized;
    private PreviewCallback previewCallback;
    private String picturePath;
    private long pictureModified;
    private Bitmap preview;

    public ImageCaptureView(Context context) {
        this(context, null);
    }

    public ImageCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void addCameraInitializationListener(CameraInitializationListener listener) {
        initListeners.add(listener);
    }

    public void removeCameraInitializationListener(CameraInitializationListener listener) {
        initListeners.remove(listener);
    }

    public void addOnImageCapturedEventListener(ImageCapturedEventListener listener) {
        capturedListeners.add(listener);
    }

    public void removeOnImageCapturedEventListener(ImageCapturedEventListener listener) {
        capturedListeners.remove(listener);
    }

    /** The stand-in camera has a flash, so every mode is supported. */
    public boolean isFlashSupported(Flash mode) {
        return true;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public Flash getFlash() {
        return flash;
    }

    /** Takes a picture at once and hands it to the captured listeners; nothing is taken without a picture file. */
    public void forceTakePicture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        if (picture == null) {
            return;
        }
        Image image = new Image(picture);
        for (ImageCapturedEventListener listener : capturedListeners) {
            listener.onImageCaptured(() -> image);
        }
    }

    /** Starts (or with null stops) the preview frames, one every FRAME_INTERVAL_MS. */
    public void setPreviewCallback(PreviewCallback callback) {
        previewCallback = callback;
        removeCallbacks(frameTick);
        if (callback != null) {
            postDelayed(frameTick, FRAME_INTERVAL_MS);
        }
    }

    /** Releases the camera: no more frames or pictures go out. */
    public void release() {
        setPreviewCallback(null);
        capturedListeners.clear();
        initListeners.clear();
        preview = null;
    }

    private void deliverFrame() {
        PreviewCallback callback = previewCallback;
        if (callback == null) {
            return;
        }
        Bitmap frame = isShown() ? readPreview() : null;
        if (frame != null) {
            invalidate();
            IBus bus = Injector.getInjector(getContext()).getIBus();
            bus.post(new FocusChangedBusEvent(initialized));
            bus.post(new StabilityBusEvent(true));
            callback.onPreviewFrame(frame);
            bus.post(new PreviewImageReadyBusEvent(new Image(frame)));
        }
        postDelayed(frameTick, FRAME_INTERVAL_MS);
    }

    /** The picture scaled down, decoded again only when the file named changes. */
    private Bitmap readPreview() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null) {
            return null;
        }
        long modified = new File(path).lastModified();
        if (!path.equals(picturePath) || modified != pictureModified) {
            picturePath = path;
            pictureModified = modified;
            Bitmap picture = BitmapFactory.decodeFile(path);
            preview = picture == null ? null : Bitmap.createScaledBitmap(picture,
                    Math.max(1, picture.getWidth() / PREVIEW_DIVISOR), Math.max(1, picture.getHeight() / PREVIEW_DIVISOR), true);
        }
        return preview;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!initialized) {
            initialized = true;
            CameraInitializationEvent event = new CameraInitializationEvent(this);
            for (CameraInitializationListener listener : initListeners) {
                listener.onCameraInitialized(event);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap frame = preview;
        if (frame != null) {
            Matrix fit = new Matrix();
            fit.setRectToRect(new RectF(0, 0, frame.getWidth(), frame.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            canvas.drawBitmap(frame, fit, paint);
        }
    }
}
