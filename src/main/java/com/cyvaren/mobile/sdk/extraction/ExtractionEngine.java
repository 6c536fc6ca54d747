package com.cyvaren.mobile.sdk.extraction;

import com.cyvaren.kmc.ken.engines.data.Image;

/**
 * Extracts fields from one image at a time, on the calling thread.
 */
public interface ExtractionEngine {
    /** Never throws: a failure comes back in the result's exception. */
    ExtractionResult extract(Image image);

    /** Releases the engine; later extractions fail. */
    void destroy();
}
