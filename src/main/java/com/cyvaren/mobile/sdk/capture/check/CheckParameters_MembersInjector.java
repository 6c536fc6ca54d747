/*
 * Field injection for CheckParameters. Each static method assigns one of its three parameter
 * fields directly, which works because those fields are package-private and this class sits in the
 * same package. Each method sets only its own field, so the others stay as they were until
 * injected.
 */
package com.cyvaren.mobile.sdk.capture.check;

import com.cyvaren.mobile.sdk.capture.parameter.ExtractionParameters;
import com.cyvaren.mobile.sdk.capture.parameter.LookAndFeelParameters;
import com.cyvaren.mobile.sdk.capture.parameter.ProcessingParameters;

public final class CheckParameters_MembersInjector {
    public static void injectExtractionParameters(CheckParameters instance, ExtractionParameters extractionParameters) {
        instance.extractionParameters = extractionParameters;
    }

    public static void injectLookAndFeelParameters(CheckParameters instance, LookAndFeelParameters lookAndFeelParameters) {
        instance.lookAndFeelParameters = lookAndFeelParameters;
    }

    public static void injectProcessingParameters(CheckParameters instance, ProcessingParameters processingParameters) {
        instance.processingParameters = processingParameters;
    }
}
