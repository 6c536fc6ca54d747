package com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick;

import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.mobile.sdk.extraction.ImageHolder;

import java.util.Map;

/**
 * What a quick extractor found in one preview frame: fields, the frame (source) and a face image holder (null
 * when no face).
 */
public class QuickExtractionResult {
    private final Map<String, String> fields;
    private final Image source;
    private final ImageHolder faceImageHolder;

    public QuickExtractionResult(Map<String, String> fields, Image source, ImageHolder faceImageHolder) {
        this.fields = fields;
        this.source = source;
        this.faceImageHolder = faceImageHolder;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public Image getSource() {
        return source;
    }

    public ImageHolder getFaceImageHolder() {
        return faceImageHolder;
    }
}
