package com.cyvaren.mobile.sdk._internal.extraction.id;

/**
 * Provides the on-device ID extractors.
 */
public interface IdExtractorProvider {
}
