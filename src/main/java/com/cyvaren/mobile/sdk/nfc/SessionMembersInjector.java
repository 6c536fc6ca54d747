package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;
import com.cyvaren.mobile.sdk.nfcapi.BlockCipher;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Writes the cipher and dataCodec fields of a SecureMessenger directly, so those fields must stay
 * visible within this package.
 */
public final class SessionMembersInjector implements MembersInjector<SecureMessenger> {

    public SessionMembersInjector(Provider<BlockCipher> brightnessMeterProvider, Provider<ApduPadding> lumaConverterProvider) {
        this.brightnessMeterProvider = brightnessMeterProvider;
        this.lumaConverterProvider = lumaConverterProvider;
    }

    @Override
    public void injectMembers(SecureMessenger instance) {
        instance.cipher = brightnessMeterProvider.get();
        instance.dataCodec = lumaConverterProvider.get();
    }
    
    /**
     * Static; SessionFactory calls it without an injector instance.
     */
    public static void setLumaConverter(SecureMessenger instance, ApduPadding lumaConverter)
    {
        instance.dataCodec = lumaConverter;
    }

    public static void setBrightnessMeter(SecureMessenger instance, BlockCipher brightnessMeter)
    {
        instance.cipher = brightnessMeter;
    }
    
    public static MembersInjector<SecureMessenger> create(
            Provider<BlockCipher> brightnessMeterProvider, Provider<ApduPadding> lumaConverterProvider) {
        return new SessionMembersInjector(brightnessMeterProvider, lumaConverterProvider);
    }

    /**
     * Does the same work as injectMembers through the static setters; both call the providers
     * again on every use.
     */
    public void injectDependencies(SecureMessenger instance)
    {
        setBrightnessMeter(instance, brightnessMeterProvider.get());
        setLumaConverter(instance, lumaConverterProvider.get());
    }
    
    private final Provider<BlockCipher> brightnessMeterProvider;
    private final Provider<ApduPadding> lumaConverterProvider;
}
