package com.cyvaren.mobile.sdk.capture.parameter;

/**
 * Settings for the extraction of a captured check.
 */
public class ExtractionParameters {
}
