/*
 * Supplies KtaCheckExtractor objects by constructor injection. get() asks the session-id provider
 * factory provider and the image-to-byte-array provider for one value each and passes both to a
 * new extractor.
 */
package com.cyvaren.mobile.sdk.capture.check;

import com.cyvaren.mobile.sdk._internal.IImageToByteArray;
import com.cyvaren.mobile.sdk._internal.impl.extraction.kta.IKtaSessionIdProviderFactory;

import javax.inject.Provider;

public final class KtaCheckExtractor_Factory implements Provider<KtaCheckExtractor> {
    private final Provider<IImageToByteArray> imageToByteArrayProvider;
    private final Provider<IKtaSessionIdProviderFactory> ktaSessionIdProviderFactoryProvider;

    /**
     * Arguments come session-id factory first, image converter second, the reverse of the field
     * order. create() and get() keep this same order.
     */
    public KtaCheckExtractor_Factory(Provider<IKtaSessionIdProviderFactory> ktaSessionIdProviderFactoryProvider, Provider<IImageToByteArray> imageToByteArrayProvider) {
        this.ktaSessionIdProviderFactoryProvider = ktaSessionIdProviderFactoryProvider;
        this.imageToByteArrayProvider = imageToByteArrayProvider;
    }

    public static KtaCheckExtractor_Factory create(Provider<IKtaSessionIdProviderFactory> ktaSessionIdProviderFactoryProvider, Provider<IImageToByteArray> imageToByteArrayProvider) {
        return new KtaCheckExtractor_Factory(ktaSessionIdProviderFactoryProvider, imageToByteArrayProvider);
    }

    @Override
    public KtaCheckExtractor get() {
        // A new extractor is built on every call, and both providers are queried again each time.
        return new KtaCheckExtractor(this.ktaSessionIdProviderFactoryProvider.get(), this.imageToByteArrayProvider.get());
    }
}
