package com.cyvaren.mobile.sdk.capture.check;

import com.cyvaren.mobile.sdk._internal.IImageToByteArray;
import com.cyvaren.mobile.sdk._internal.impl.extraction.kta.IKtaSessionIdProviderFactory;

/**
 * Extracts a check on the server: holds the session-id factory and the image converter it sends with.
 */
public class KtaCheckExtractor {
    private final IKtaSessionIdProviderFactory ktaSessionIdProviderFactory;
    private final IImageToByteArray imageToByteArray;

    public KtaCheckExtractor(IKtaSessionIdProviderFactory ktaSessionIdProviderFactory, IImageToByteArray imageToByteArray) {
        this.ktaSessionIdProviderFactory = ktaSessionIdProviderFactory;
        this.imageToByteArray = imageToByteArray;
    }
}
