package com.cyvaren.mobile.sdk.extract.id;

import android.content.Context;

import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick.OnDeviceQuickExtractor;
import com.cyvaren.mobile.sdk.extraction.ExtractionEngine;
import com.cyvaren.mobile.sdk.extraction.ExtractionResult;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extracts supported fields from the provided image of an ID document.
 */
public class QuickExtractor {

    private static final String TAG = "QuickExtractor";
    /**
     * At most one extraction runs at a time. extract() sets this flag and the completion callback
     * clears it.
     */
    private final AtomicBoolean extracting = new AtomicBoolean(false);
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private final ExtractionEngine extractor;

    /**
     * Creates the instance.
     *
     * @param context  A context.
     * @param settings The settings to use for extraction.
     */
    public QuickExtractor(final Context context, final QuickExtractorSettings settings) {
        extractor = new OnDeviceQuickExtractor(context, settings, true);
    }

    /**
     * Call when this instance is no longer needed.
     */
    public void destroy() {
        // compareAndSet lets only the first destroy() call reach the engine, even when several
        // threads call it.
        if (destroyed.compareAndSet(false, true)) {
            extractor.destroy();
        }
    }

    /**
     * Extract the fields from the provided image. Will raise an exception if already destroyed.
     *
     * @param image    The image of the document.
     * @param listener The completion listener.
     * @throws IllegalStateException if already destroyed.
     * @throws KmcRuntimeException   if a previous extraction has not completed yet.
     */
    public void extract(final Image image, final QuickExtractorListener listener) {
        // The destroyed check comes before the busy check, so a destroyed instance always throws
        // IllegalStateException, never the busy error.
        if (destroyed.get()) {
            throw new IllegalStateException("Destroyed");
        }
        if (!extracting.compareAndSet(false, true)) {
            throw new KmcRuntimeException(ErrorInfo.KMC_EV_PROCESS_PAGE_BUSY);
        }

        Task.callInBackground(new Callable<ExtractionResult>() {
            @Override
            public ExtractionResult call() {
                return extractPage();
            }

            private ExtractionResult extractPage() {
                return extractor.extract(image);
            }
        }).continueWith(new Continuation<ExtractionResult, Void>() {
            @Override
            public Void then(final Task<ExtractionResult> task) {
                // An engine that threw reaches the listener as a result with its error.
                final ExtractionResult result = task.isFaulted() ? new ExtractionResult(null, null, task.getError()) : task.getResult();
                // The flag is cleared before the listener runs, so the listener may start the next
                // extraction from its callback without getting the busy error.
                extracting.set(false);
                // If destroy() was called during the extraction, the result is dropped and the
                // listener is never called.
                if (!destroyed.get()) {
                    // A missing image holder reaches the listener as a null image.
                    final Image resultImage = result.getImageHolder() == null ? null : result.getImageHolder().getObject();
                    listener.onExtractionComplete(result.getFields(), resultImage, result.getException());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
