package com.cyvaren.mobile.sdk._internal.impl.event;

/**
 * Posted when a document appears in or leaves the preview.
 */
public class DocumentDetectedBusEvent {
    public final boolean documentDetected;

    public DocumentDetectedBusEvent(boolean documentDetected) {
        this.documentDetected = documentDetected;
    }
}
