/*
 * Builds BacAuthenticator objects for injection. newAuthenticator, which get calls, creates an
 * authenticator and sets its channel and cipher through the static setters of
 * BacAuthenticatorMembersInjector, taking one value from each stored provider per call.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender;
import com.cyvaren.mobile.sdk.nfcapi.BlockCipher;

public final class BacAuthenticatorProvider implements javax.inject.Provider {
    private final javax.inject.Provider<ApduCommandSender> nfcChannelProvider;
    private final javax.inject.Provider<BlockCipher> cipherProvider;

    public BacAuthenticatorProvider(javax.inject.Provider<ApduCommandSender> iChannel, javax.inject.Provider<BlockCipher> iCipher) {
        nfcChannelProvider = iChannel;
        cipherProvider = iCipher;
    }

    public static BacAuthenticatorProvider create(javax.inject.Provider<ApduCommandSender> iChannel, javax.inject.Provider<BlockCipher> iCipher) {
        return new BacAuthenticatorProvider(iChannel, iCipher);
    }

    /**
     * Returns a bare authenticator whose nfcChannel and cryptoCipher stay null until something
     * injects them.
     */
    public static BacAuthenticator createAuthenticator() {
        return new BacAuthenticator();
    }

    public BacAuthenticator newAuthenticator() {
        BacAuthenticator authenticator = new BacAuthenticator();
        BacAuthenticatorMembersInjector.injectNfcChannel(authenticator, nfcChannelProvider.get());
        BacAuthenticatorMembersInjector.injectCryptoCipher(authenticator, cipherProvider.get());
        return authenticator;
    }

    /**
     * The raw Provider type makes this return Object, so callers must cast the result.
     */
    @Override
    public Object get() {
        return newAuthenticator();
    }
}
