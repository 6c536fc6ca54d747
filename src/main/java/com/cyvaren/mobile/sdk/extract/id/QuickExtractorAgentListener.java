package com.cyvaren.mobile.sdk.extract.id;

import com.cyvaren.kmc.ken.engines.data.Image;

import java.util.Map;

/**
 * Told on the main thread of what a QuickExtractorAgent found; source is the preview frame it was found in.
 */
public interface QuickExtractorAgentListener {
    void onFieldsExtracted(Map<String, String> fields, Image source);

    void onFaceExtracted(Image image, Image source);
}
