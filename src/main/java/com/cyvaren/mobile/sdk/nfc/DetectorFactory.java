package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.SecureChannel;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies SecureChannel from an ElementaryFileReader via EngineModule.provideDetector;
 * detectorProvider is consulted again on every get().
 */
public final class DetectorFactory implements Provider {
    
    public DetectorFactory(EngineModule module, Provider<ElementaryFileReader> detectorProvider) {
        this.module = module;
        this.detectorProvider = detectorProvider;
    }

    @Override
    public Object get() {
        SecureChannel instance = getDetector();

        return instance;
    }

    public SecureChannel getDetector() {
        // Null is rejected with NullPointerException, so callers of get() never receive null.
        return Preconditions.checkNotNull(module.provideDetector(detectorProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static DetectorFactory create(EngineModule m,
            Provider<ElementaryFileReader> detectorProvider) {
        return new DetectorFactory(m, detectorProvider);
    }

    public static SecureChannel createDetector(EngineModule m,
            ElementaryFileReader detector) {
        return Preconditions.checkNotNull(m.provideDetector(detector),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private final EngineModule module;
    private final Provider<ElementaryFileReader> detectorProvider;
}
