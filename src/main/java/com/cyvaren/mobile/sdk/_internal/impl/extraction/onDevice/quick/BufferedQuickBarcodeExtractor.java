/*
 * Barcode search on buffered preview frames: each frame goes through BarcodeReader. Only the found
 * fields are returned, with the frame as source and no face.
 */
package com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick;

import com.cyvaren.kmc.ken.engines.data.Image;
import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.Map;

/**
 * Reads a barcode of the given types from preview frames.
 */
public class BufferedQuickBarcodeExtractor extends BufferedQuickExtractor {
    private final BarcodeReader barcodeReader;

    public BufferedQuickBarcodeExtractor(Collection<BarcodeFormat> barcodes) {
        barcodeReader = new BarcodeReader(barcodes);
    }

    @Override
    protected QuickExtractionResult find(Image frame) {
        // A null map (disabled, no bitmap, or no barcode) becomes a null result, meaning nothing
        // found.
        final Map<String, String> fields = barcodeReader.read(frame);
        return fields == null ? null : new QuickExtractionResult(fields, frame, null);
    }
}
