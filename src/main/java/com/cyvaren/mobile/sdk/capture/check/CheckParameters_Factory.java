/*
 * Supplies CheckParameters objects on demand. get() builds an empty instance with the no-argument
 * constructor, then fills in the extraction, look-and-feel and processing parameters one by one
 * through CheckParameters_MembersInjector. It pulls each value from the matching stored provider
 * at that moment. create() is a static shortcut for the constructor.
 */
package com.cyvaren.mobile.sdk.capture.check;

import com.cyvaren.mobile.sdk.capture.parameter.ExtractionParameters;
import com.cyvaren.mobile.sdk.capture.parameter.LookAndFeelParameters;
import com.cyvaren.mobile.sdk.capture.parameter.ProcessingParameters;

import javax.inject.Provider;

public final class CheckParameters_Factory implements Provider<CheckParameters> {
    private final Provider<ExtractionParameters> extractionParametersProvider;
    private final Provider<LookAndFeelParameters> lookAndFeelParametersProvider;
    private final Provider<ProcessingParameters> processingParametersProvider;

    public CheckParameters_Factory(Provider<ExtractionParameters> extractionParametersProvider, Provider<LookAndFeelParameters> lookAndFeelParametersProvider, Provider<ProcessingParameters> processingParametersProvider) {
        this.extractionParametersProvider = extractionParametersProvider;
        this.lookAndFeelParametersProvider = lookAndFeelParametersProvider;
        this.processingParametersProvider = processingParametersProvider;
    }

    public static CheckParameters_Factory create(Provider<ExtractionParameters> extractionParametersProvider, Provider<LookAndFeelParameters> lookAndFeelParametersProvider, Provider<ProcessingParameters> processingParametersProvider) {
        return new CheckParameters_Factory(extractionParametersProvider, lookAndFeelParametersProvider, processingParametersProvider);
    }

    /**
     * Skips all three injections, so the returned object holds only what its own constructor sets
     * and the caller must supply the parameters itself.
     */
    public static CheckParameters newCheckParameters() {
        return new CheckParameters();
    }

    @Override
    public CheckParameters get() {
        // Every call makes a new object and calls each provider once, so whether instances share
        // parameter objects is up to those providers.
        CheckParameters instance = new CheckParameters();
        CheckParameters_MembersInjector.injectExtractionParameters(instance, this.extractionParametersProvider.get());
        CheckParameters_MembersInjector.injectLookAndFeelParameters(instance, this.lookAndFeelParametersProvider.get());
        CheckParameters_MembersInjector.injectProcessingParameters(instance, this.processingParametersProvider.get());
        return instance;
    }
}
