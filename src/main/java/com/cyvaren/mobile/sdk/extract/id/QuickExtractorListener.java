package com.cyvaren.mobile.sdk.extract.id;

import com.cyvaren.kmc.ken.engines.data.Image;

import java.util.Map;

/**
 * Told on the main thread when a QuickExtractor extraction completes.
 */
public interface QuickExtractorListener {
    /**
     * @param fields    The fields found, name to value.
     * @param image     The face found on the document, or null.
     * @param exception Why the extraction failed, or null.
     */
    void onExtractionComplete(Map<String, String> fields, Image image, Exception exception);
}
