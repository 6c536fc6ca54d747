package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ApduPadding from an AsnLengthCodec; get() asks lumaConverterProvider on every call, so
 * scoping is up to that provider.
 */
public final class LumaConverterFactory implements Provider {
    public LumaConverterFactory(EngineModule module, Provider<AsnLengthCodec> lumaConverterProvider) {
        this.module = module;
        this.lumaConverterProvider = lumaConverterProvider;
    }
    
    @Override
    public Object get() {
        ApduPadding instance = getLumaConverter();
        
        return instance;
    }

    public ApduPadding getLumaConverter() {
        return Preconditions.checkNotNull(module.provideLumaConverter(lumaConverterProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static LumaConverterFactory create(EngineModule m,
            Provider<AsnLengthCodec> lumaConverterProvider) {
        return new LumaConverterFactory(m, lumaConverterProvider);
    }

    /**
     * Skips the provider and takes a ready AsnLengthCodec; a null result still throws
     * NullPointerException.
     */
    public static ApduPadding createLumaConverter(EngineModule m,
            AsnLengthCodec lumaConverter) {
        return Preconditions.checkNotNull(m.provideLumaConverter(lumaConverter),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private final EngineModule module;
    private final Provider<AsnLengthCodec> lumaConverterProvider;
}
