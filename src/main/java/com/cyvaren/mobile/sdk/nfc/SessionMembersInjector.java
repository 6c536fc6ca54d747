/*
 * Fills a SecureMessenger's cipher and dataCodec fields from two providers, implementing Dagger's
 * MembersInjector. injectMembers writes the fields directly and injectDependencies goes through
 * the static setters, which SessionFactory also calls. Each call pulls fresh values from the
 * providers, so whether instances are shared depends on those providers.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;
import com.cyvaren.mobile.sdk.nfcapi.BlockCipher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SessionMembersInjector implements MembersInjector<SecureMessenger> {

    public SessionMembersInjector(Provider<BlockCipher> cipherProvider, Provider<ApduPadding> paddingProvider) {
        this.cipherProvider = cipherProvider;
        this.paddingProvider = paddingProvider;
    }

    @Override
    public void injectMembers(SecureMessenger instance) {
        // The cipher is written before the codec, so if paddingProvider throws, the messenger
        // keeps the new cipher and its old codec.
        instance.cipher = cipherProvider.get();
        instance.dataCodec = paddingProvider.get();
    }
    
    public static void setDataCodec(SecureMessenger instance, ApduPadding padding)
    {
        instance.dataCodec = padding;
    }

    public static void setCipher(SecureMessenger instance, BlockCipher cipher)
    {
        instance.cipher = cipher;
    }
    
    public static MembersInjector<SecureMessenger> create(
            Provider<BlockCipher> cipherProvider, Provider<ApduPadding> paddingProvider) {
        return new SessionMembersInjector(cipherProvider, paddingProvider);
    }

    public void injectDependencies(SecureMessenger instance)
    {
        setCipher(instance, cipherProvider.get());
        setDataCodec(instance, paddingProvider.get());
    }
    
    private final Provider<BlockCipher> cipherProvider;
    private final Provider<ApduPadding> paddingProvider;
}
