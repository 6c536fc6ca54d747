package com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick;

import android.graphics.Bitmap;

import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.mobile.sdk._internal.impl.event.PreviewImageReadyBusEvent;

import bolts.Task;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Copies a preview frame into its own buffer, then searches the copy in the background.
 */
public abstract class BufferedQuickExtractor {
    private final AtomicBoolean destroyed = new AtomicBoolean();

    /** The task's result is null when nothing was found or the extractor was destroyed meanwhile. */
    public Task<QuickExtractionResult> extract(final PreviewImageReadyBusEvent event) {
        // The camera reuses the frame's bitmap, so the search works on a copy made before returning.
        final Image buffer = new Image(event.image.getImageBitmap().copy(Bitmap.Config.ARGB_8888, false));
        return Task.callInBackground(new Callable<QuickExtractionResult>() {
            @Override
            public QuickExtractionResult call() throws Exception {
                return destroyed.get() ? null : find(buffer);
            }
        });
    }

    /** Searches one buffered frame; null when nothing was found. */
    protected abstract QuickExtractionResult find(Image frame) throws Exception;

    public void destroy() {
        destroyed.set(true);
    }
}
