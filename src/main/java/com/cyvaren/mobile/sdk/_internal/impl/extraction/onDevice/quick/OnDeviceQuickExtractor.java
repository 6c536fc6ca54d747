/*
 * Runs MRZ, barcode and optional face extraction on one image, in that order, merging the fields
 * into one insertion-ordered map. destroy sets a flag that makes later calls fail. Any exception,
 * including the destroyed check, is returned inside the ExtractionResult together with the fields
 * gathered so far, never thrown.
 */
package com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick;

import android.content.Context;

import com.cyvaren.kmc.ken.engines.FaceFinder;
import com.cyvaren.kmc.ken.engines.MrzReader;
import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.mobile.sdk.extract.id.QuickExtractorSettings;
import com.cyvaren.mobile.sdk.extraction.ExtractionEngine;
import com.cyvaren.mobile.sdk.extraction.ExtractionResult;
import com.cyvaren.mobile.sdk.extraction.ImageHolder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extracts the MRZ, the barcodes of the settings' types and, when asked, the face from one image on the device.
 */
public class OnDeviceQuickExtractor implements ExtractionEngine {
    private final MrzReader mrzReader = new MrzReader();
    private final BarcodeReader barcodeReader;
    private final FaceFinder faceFinder;
    /**
     * Volatile so that a destroy on one thread is seen by extract running on another.
     */
    private volatile boolean destroyed;

    /**
     * @param extractFace Whether to look for a face, handed back as the result's image.
     */
    public OnDeviceQuickExtractor(Context context, QuickExtractorSettings settings, boolean extractFace) {
        barcodeReader = new BarcodeReader(settings.getBarcodes());
        // Null turns face search off; extract then reports no image.
        faceFinder = extractFace ? new FaceFinder(context) : null;
    }

    @Override
    public ExtractionResult extract(Image image) {
        // Created before the try, so a failure partway through still returns what the MRZ or
        // barcode step had already found.
        final Map<String, String> fields = new LinkedHashMap<>();
        try {
            // Thrown inside the try, so a destroyed extractor returns a result carrying this
            // exception and empty fields rather than throwing to the caller.
            if (destroyed) {
                throw new IllegalStateException("Destroyed");
            }
            putAll(fields, mrzReader.read(image));
            // Barcode fields are put after the MRZ fields; on a shared key the barcode value wins.
            putAll(fields, barcodeReader.read(image));
            final Image face = faceFinder == null ? null : faceFinder.find(image);
            return new ExtractionResult(fields, face == null ? null : new ImageHolder(face), null);
        } catch (Exception e) {
            // Any failure drops the face, even one already found.
            return new ExtractionResult(fields, null, e);
        }
    }

    private static void putAll(Map<String, String> fields, Map<String, String> found) {
        if (found != null) {
            fields.putAll(found);
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
