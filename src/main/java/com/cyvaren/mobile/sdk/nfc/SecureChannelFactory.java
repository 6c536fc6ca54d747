/*
 * Dagger-style factory over EngineModule.provideSecureChannel. create stores the module and the
 * ElementaryFileReader provider, get delegates to getSecureChannel, and the static
 * createSecureChannel applies the same null check to a reader the caller already holds.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.SecureChannel;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies SecureChannel from an ElementaryFileReader via EngineModule.provideSecureChannel;
 * fileReaderProvider is consulted again on every get().
 */
public final class SecureChannelFactory implements Provider {
    
    public SecureChannelFactory(EngineModule module, Provider<ElementaryFileReader> fileReaderProvider) {
        this.module = module;
        this.fileReaderProvider = fileReaderProvider;
    }

    /**
     * Returns Object because the raw Provider interface is implemented; the value is a
     * SecureChannel, or an exception is thrown.
     */
    @Override
    public Object get() {
        SecureChannel instance = getSecureChannel();

        return instance;
    }

    public SecureChannel getSecureChannel() {
        // Null is rejected with NullPointerException, so callers of get() never receive null.
        return Preconditions.checkNotNull(module.provideSecureChannel(fileReaderProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point; nothing is fetched from the provider until get is called.
     */
    public static SecureChannelFactory create(EngineModule m,
            Provider<ElementaryFileReader> fileReaderProvider) {
        return new SecureChannelFactory(m, fileReaderProvider);
    }

    public static SecureChannel createSecureChannel(EngineModule m,
            ElementaryFileReader fileReader) {
        return Preconditions.checkNotNull(m.provideSecureChannel(fileReader),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Held for the factory's lifetime; no SecureChannel is cached, so each get may yield a new
     * one, depending on the module.
     */
    private final EngineModule module;
    private final Provider<ElementaryFileReader> fileReaderProvider;
}
