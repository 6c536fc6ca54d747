/*
 * MRZ search on buffered preview frames. MrzReader's field map is returned with the frame as
 * source and no face, or null when nothing is read.
 */
package com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick;

import com.cyvaren.kmc.ken.engines.MrzReader;
import com.cyvaren.kmc.ken.engines.data.Image;

import java.util.Map;

/**
 * Reads the machine readable zone of preview frames.
 */
public class BufferedQuickMrzExtractor extends BufferedQuickExtractor {
    /**
     * Each extractor owns its own reader instance.
     */
    private final MrzReader mrzReader = new MrzReader();

    @Override
    protected QuickExtractionResult find(Image frame) throws Exception {
        final Map<String, String> fields = mrzReader.read(frame);
        return fields == null ? null : new QuickExtractionResult(fields, frame, null);
    }
}
