/*
 * Watches preview frames that arrive over the bus and, once the camera reports focus, stability
 * and a detected document, hands each frame to MRZ, barcode and face extractors that run as
 * separate tasks. The nested subscriber records the latest camera state from bus events and uses
 * it to gate each preview image. The dispatch methods start a new extraction only when that
 * extractor's previous task has completed, so frames that arrive while it is busy are dropped
 * rather than queued. MRZ and barcode share one stop flag and face has its own, so the first
 * non-null result under each flag reaches the listener on the UI thread.
 */
package com.cyvaren.mobile.sdk.extract.id;

import android.content.Context;

import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.mobile.sdk._internal.IBus;
import com.cyvaren.mobile.sdk._internal.KmcLogger;
import com.cyvaren.mobile.sdk._internal.dagger.Injector;
import com.cyvaren.mobile.sdk._internal.impl.event.DocumentDetectedBusEvent;
import com.cyvaren.mobile.sdk._internal.impl.event.FocusChangedBusEvent;
import com.cyvaren.mobile.sdk._internal.impl.event.PreviewImageReadyBusEvent;
import com.cyvaren.mobile.sdk._internal.impl.event.StabilityBusEvent;
import com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick.BufferedQuickBarcodeExtractor;
import com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick.BufferedQuickFaceExtractor;
import com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick.BufferedQuickMrzExtractor;
import com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick.QuickExtractionResult;
import com.squareup.otto.Subscribe;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An extractor that continuously extracts fields from preview images. Supports MRZ, barcode and face.
 */
public final class QuickExtractorAgent {
    private static final String TAG = "QuickExtractorAgent";

    private final IBus bus;
    private final BufferedQuickMrzExtractor mrzExtractor;
    private final BufferedQuickBarcodeExtractor barcodeExtractor;
    private final BufferedQuickFaceExtractor faceExtractor;
    private final PreviewStateSubscriber subscriber = new PreviewStateSubscriber();
    private final QuickExtractorAgentListener listener;
    /**
     * These start as already-completed tasks so the first preview frame can be dispatched at once,
     * because isCompleted() serves as the busy check.
     */
    private Task<Void> mrzTask = Task.forResult(null);
    private Task<Void> barcodeTask = Task.forResult(null);
    /**
     * This flag is shared by the MRZ and barcode completion handlers. Whichever delivers a
     * non-null result first sets it, which also stops any further dispatch to both extractors.
     */
    private final AtomicBoolean extractionStopped = new AtomicBoolean();
    private Task<Void> faceTask = Task.forResult(null);
    private final AtomicBoolean faceExtractionStopped = new AtomicBoolean();

    /**
     * Creates the instance.
     *
     * @param context  A context.
     * @param settings The settings to use for extraction.
     * @param listener Listener for the extracted fields and faces.
     */
    public QuickExtractorAgent(final Context context, final QuickExtractorSettings settings,
                               final QuickExtractorAgentListener listener) {
        // Gets the MRZ extractor and the bus from the injector and builds the barcode and face
        // extractors here. The package-private constructor lets all of these be passed in
        // directly.
        this(Injector.getInjector(context).getBufferedQuickMrzExtractor(), new BufferedQuickBarcodeExtractor(
                        settings.getBarcodes()),
                new BufferedQuickFaceExtractor(context, settings), listener, Injector.getInjector(context).getIBus());
    }

    QuickExtractorAgent(final BufferedQuickMrzExtractor mrzExtractor,
                        final BufferedQuickBarcodeExtractor barcodeExtractor,
                        final BufferedQuickFaceExtractor faceExtractor,
                        final QuickExtractorAgentListener listener, final IBus bus) {
        this.mrzExtractor = mrzExtractor;
        this.barcodeExtractor = barcodeExtractor;
        this.faceExtractor = faceExtractor;
        this.listener = listener;
        this.bus = bus;
        // Once registered, preview events can arrive as soon as construction finishes. The
        // subscriber stays registered until destroy removes it.
        bus.register(subscriber);
    }

    // Notifies the listener of the first result only; later results are dropped once the flag is set.
    private Continuation<QuickExtractionResult, Task<Void>> createCompletionHandler(final AtomicBoolean stopped) {
        return new Continuation<QuickExtractionResult, Task<Void>>() {
            @Override
            public Task<Void> then(final Task<QuickExtractionResult> task) {
                final Exception exception = task.getError();
                if (exception != null) {
                    KmcLogger.logException(TAG, "Exception", exception);
                }
                // A faulted task is logged and then gives a null result here. It therefore does
                // not set the flag, and the next accepted frame can try again.
                final QuickExtractionResult quickExtractionResult = task.getResult();
                // compareAndSet lets only one handler win, even when two tasks under the same flag
                // finish at the same moment.
                if ((quickExtractionResult != null) && stopped.compareAndSet(false, true)) {
                    return notifyResult(quickExtractionResult);
                }
                return Task.forResult(null);
            }
        };
    }

    /**
     * Call this when the extractor is no longer needed.
     */
    public void destroy() {
        // The flags are set before the extractors are destroyed, so completion handlers that run
        // afterwards find them set and skip the listener.
        extractionStopped.set(true);
        faceExtractionStopped.set(true);
        bus.unregister(subscriber);
        mrzExtractor.destroy();
        barcodeExtractor.destroy();
        faceExtractor.destroy();
    }

    private void dispatchFace(final PreviewImageReadyBusEvent event) {
        if (faceExtractionStopped.get()) {
            return;
        }
        // A frame that arrives while the previous face extraction is still running is skipped, not
        // queued.
        if (faceTask.isCompleted()) {
            faceTask = faceExtractor.extract(event).continueWithTask(createCompletionHandler(faceExtractionStopped));
        } else {
            KmcLogger.log(TAG, "Face extractor is busy");
        }
    }

    private void dispatchMrzAndBarcode(final PreviewImageReadyBusEvent event) {
        if (extractionStopped.get()) {
            return;
        }
        // MRZ and barcode are checked separately, so one of them can take a frame while the other
        // is still busy.
        if (mrzTask.isCompleted()) {
            mrzTask = mrzExtractor.extract(event).continueWithTask(createCompletionHandler(extractionStopped));
        } else {
            KmcLogger.log(TAG, "MRZ extractor is busy");
        }
        if (barcodeTask.isCompleted()) {
            barcodeTask = barcodeExtractor.extract(event).continueWithTask(createCompletionHandler(extractionStopped));
        } else {
            KmcLogger.log(TAG, "Barcode extractor is busy");
        }
    }

    /**
     * Runs on the UI thread. A result that carries a face image goes to onFaceExtracted; otherwise
     * its fields go to onFieldsExtracted.
     */
    private Task<Void> notifyResult(final QuickExtractionResult result) {
        return Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                final Image image = (result.getFaceImageHolder() != null) ? result.getFaceImageHolder().getObject() : null;
                if (image != null) {
                    listener.onFaceExtracted(image, result.getSource());
                } else {
                    listener.onFieldsExtracted(result.getFields(), result.getSource());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private class PreviewStateSubscriber {

        /**
         * These fields are volatile so that the latest value written by an event handler is
         * visible to onPreviewImageReady on whichever thread it runs.
         */
        private volatile boolean stable;
        private volatile boolean focused;
        private volatile boolean documentPresent;

        @Subscribe
        public void onStabilityChanged(final StabilityBusEvent stabilityBusEvent) {
            stable = stabilityBusEvent.isStable();
        }

        @Subscribe
        public void onFocusChanged(final FocusChangedBusEvent focusChangedBusEvent) {
            focused = focusChangedBusEvent.focused;
        }

        @Subscribe
        public void onDocumentChanged(final DocumentDetectedBusEvent documentDetectedBusEvent) {
            documentPresent = documentDetectedBusEvent.documentDetected;
        }

        @Subscribe
        public void onPreviewImageReady(final PreviewImageReadyBusEvent busEvent) {
            // All three conditions must hold. For example, a frame that is focused and stable but
            // has no detected document is dropped.
            if (!focused) {
                KmcLogger.log(TAG, "Not focused");
                return;
            }
            if (!stable) {
                KmcLogger.log(TAG, "Not stable");
                return;
            }
            if (!documentPresent) {
                KmcLogger.log(TAG, "No document");
                return;
            }
            // MRZ and barcode are dispatched first, then face, and each checks its own stop flag
            // before it starts.
            dispatchMrzAndBarcode(busEvent);
            dispatchFace(busEvent);
        }
    }
}
