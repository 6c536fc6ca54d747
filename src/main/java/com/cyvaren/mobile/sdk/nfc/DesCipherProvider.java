/*
 * Builds DesCipher objects; newCipher, which get calls, sets the cipher's padding codec from the
 * stored ApduPadding provider, taking one value from it per call.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;

public final class DesCipherProvider implements javax.inject.Provider {
    private final javax.inject.Provider<ApduPadding> cardHelperProvider;

    public DesCipherProvider(javax.inject.Provider<ApduPadding> iPadding) {
        cardHelperProvider = iPadding;
    }

    public static DesCipherProvider create(javax.inject.Provider<ApduPadding> iPadding) {
        return new DesCipherProvider(iPadding);
    }

    /**
     * The returned cipher has no codec, so computeMac with padding cannot run on it until one is
     * set.
     */
    public static DesCipher createCipher() {
        return new DesCipher();
    }

    public DesCipher newCipher() {
        DesCipher algorithm = new DesCipher();
        DesCipherMembersInjector.setCardHelper(algorithm, cardHelperProvider.get());
        return algorithm;
    }

    @Override
    public Object get() {
        return newCipher();
    }
}
