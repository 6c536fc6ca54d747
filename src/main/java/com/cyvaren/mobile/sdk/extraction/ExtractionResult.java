package com.cyvaren.mobile.sdk.extraction;

import java.util.Map;

/**
 * The outcome of one extraction: the fields found (name to value), an image it produced (may be
 * null) and the exception it failed with (null on success).
 */
public class ExtractionResult {
    private final Map<String, String> fields;
    private final ImageHolder imageHolder;
    private final Exception exception;

    public ExtractionResult(Map<String, String> fields, ImageHolder imageHolder, Exception exception) {
        this.fields = fields;
        this.imageHolder = imageHolder;
        this.exception = exception;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public ImageHolder getImageHolder() {
        return imageHolder;
    }

    public Exception getException() {
        return exception;
    }
}
