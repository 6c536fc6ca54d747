package com.cyvaren.mobile.sdk.extract.id;

/**
 * Provides the extraction projects an ID extractor runs.
 */
public interface IProjectProvider {
}
