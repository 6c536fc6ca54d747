/*
 * Builds SecureMessenger instances wired with a block cipher and an ApduPadding codec.
 * buildSession creates a bare messenger, asks each provider for a value, and stores the values
 * through SessionMembersInjector's static setters. get wraps buildSession for Provider callers.
 * Every call yields a new messenger and queries both providers again.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;
import com.cyvaren.mobile.sdk.nfcapi.BlockCipher;

import javax.inject.Provider;

public final class SessionFactory implements Provider {
    
    public SessionFactory(Provider<BlockCipher> cipherProvider, Provider<ApduPadding> paddingProvider) {
        this.cipherProvider = cipherProvider;
        this.paddingProvider = paddingProvider;
    }

    @Override
    public Object get() {
        SecureMessenger instance = buildSession();

        return instance;
    }
    
    public SecureMessenger buildSession() {
        // createSession sets neither field, and only buildSession fills cipher and then dataCodec.
        SecureMessenger session = createSession();
        
        SessionMembersInjector.setCipher(session, cipherProvider.get());
        SessionMembersInjector.setDataCodec(session, paddingProvider.get());
       
        return session;
    }
    
    public static SecureMessenger createSession() {
        return new SecureMessenger();
    }
    
    public static SessionFactory create(
            Provider<BlockCipher> cipherProvider,
            Provider<ApduPadding> paddingProvider) {
        return new SessionFactory(cipherProvider, paddingProvider);
    }
    
    private final Provider<BlockCipher> cipherProvider;
    private final Provider<ApduPadding> paddingProvider;
}
