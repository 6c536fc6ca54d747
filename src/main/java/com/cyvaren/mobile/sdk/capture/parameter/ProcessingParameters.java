package com.cyvaren.mobile.sdk.capture.parameter;

/**
 * Settings for the image processing of a captured check.
 */
public class ProcessingParameters {
}
