package com.cyvaren.mobile.sdk.capture.check;

import com.cyvaren.mobile.sdk.capture.parameter.ExtractionParameters;
import com.cyvaren.mobile.sdk.capture.parameter.LookAndFeelParameters;
import com.cyvaren.mobile.sdk.capture.parameter.ProcessingParameters;

/**
 * The parameters of a check capture: extraction, look and feel, and processing.
 */
public class CheckParameters {
    ExtractionParameters extractionParameters;
    LookAndFeelParameters lookAndFeelParameters;
    ProcessingParameters processingParameters;
}
