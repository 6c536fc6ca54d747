/*
 * Fills the nfcChannel and cryptoCipher fields of an existing BacAuthenticator from two stored
 * providers. The static setters can assign those package-private fields directly because they sit
 * in the same package, and BacAuthenticatorProvider reuses them when it builds authenticators
 * itself. The constructor and create only store the providers; nothing is fetched until
 * injectMembers runs.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender;
import com.cyvaren.mobile.sdk.nfcapi.BlockCipher;

public final class BacAuthenticatorMembersInjector implements dagger.MembersInjector<BacAuthenticator> {

    private final javax.inject.Provider<ApduCommandSender> nfcChannelProvider;
    private final javax.inject.Provider<BlockCipher> cipherProvider;

    public BacAuthenticatorMembersInjector(javax.inject.Provider<ApduCommandSender> iChannel, javax.inject.Provider<BlockCipher> iCipher) {
        nfcChannelProvider = iChannel;
        cipherProvider = iCipher;
    }

    public static void injectCryptoCipher(BacAuthenticator instance, BlockCipher cipher) {
        instance.cryptoCipher = cipher;
    }

    public static void injectNfcChannel(BacAuthenticator instance, ApduCommandSender channel) {
        instance.nfcChannel = channel;
    }

    public static dagger.MembersInjector<BacAuthenticator> create(javax.inject.Provider<ApduCommandSender> iChannel, javax.inject.Provider<BlockCipher> iCipher) {
        return new BacAuthenticatorMembersInjector(iChannel, iCipher);
    }

    /**
     * Asks each provider again on every call, the channel first and then the cipher.
     */
    public void injectFields(BacAuthenticator instance) {
        injectNfcChannel(instance, nfcChannelProvider.get());
        injectCryptoCipher(instance, cipherProvider.get());
    }

    @Override
    public void injectMembers(BacAuthenticator instance) {
        injectFields(instance);
    }
}
