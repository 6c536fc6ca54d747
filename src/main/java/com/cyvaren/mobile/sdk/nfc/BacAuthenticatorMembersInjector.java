package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender;
import com.cyvaren.mobile.sdk.nfcapi.BlockCipher;

/**
 * Sets the channel and the cipher of an existing BacAuthenticator. It calls get() on both sources
 * once per injection.
 */
public final class BacAuthenticatorMembersInjector implements j.b<BacAuthenticator> {

    private final n.a.a<ApduCommandSender> nfcChannelProvider;
    private final n.a.a<BlockCipher> cipherProvider;

    public BacAuthenticatorMembersInjector(n.a.a<ApduCommandSender> iChannel, n.a.a<BlockCipher> iCipher) {
        nfcChannelProvider = iChannel;
        cipherProvider = iCipher;
    }

    public static void injectCryptoCipher(BacAuthenticator instance, BlockCipher cipher) {
        instance.cryptoCipher = cipher;
    }

    public static void injectNfcChannel(BacAuthenticator instance, ApduCommandSender channel) {
        instance.nfcChannel = channel;
    }

    public static j.b<BacAuthenticator> create(n.a.a<ApduCommandSender> iChannel, n.a.a<BlockCipher> iCipher) {
        return new BacAuthenticatorMembersInjector(iChannel, iCipher);
    }

    public void injectFields(BacAuthenticator instance) {
        injectNfcChannel(instance, nfcChannelProvider.get());
        injectCryptoCipher(instance, cipherProvider.get());
    }

    @Override
    public void injectMembers(Object instance) {
        // Anything other than a BacAuthenticator fails this cast with a ClassCastException.
        injectFields((BacAuthenticator)instance);
    }
}
