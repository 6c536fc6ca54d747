/*
 * Adapts EngineModule.provideApduPadding to a javax.inject Provider. An instance holds the module
 * and a codec provider and builds a padding on each request, while createApduPadding does the same
 * for a codec already in hand.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ApduPadding from an AsnLengthCodec; get() asks paddingProvider on every call, so
 * scoping is up to that provider.
 */
public final class ApduPaddingFactory implements Provider {
    public ApduPaddingFactory(EngineModule module, Provider<AsnLengthCodec> paddingProvider) {
        this.module = module;
        this.paddingProvider = paddingProvider;
    }
    
    /**
     * The raw Provider type makes this return Object, so callers cast it to ApduPadding or call
     * getApduPadding instead.
     */
    @Override
    public Object get() {
        ApduPadding instance = getApduPadding();
        
        return instance;
    }

    public ApduPadding getApduPadding() {
        // The codec is fetched first, then passed to the module; a null from the module becomes a
        // NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideApduPadding(paddingProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ApduPaddingFactory create(EngineModule m,
            Provider<AsnLengthCodec> paddingProvider) {
        return new ApduPaddingFactory(m, paddingProvider);
    }

    public static ApduPadding createApduPadding(EngineModule m,
            AsnLengthCodec padding) {
        return Preconditions.checkNotNull(m.provideApduPadding(padding),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private final EngineModule module;
    private final Provider<AsnLengthCodec> paddingProvider;
}
