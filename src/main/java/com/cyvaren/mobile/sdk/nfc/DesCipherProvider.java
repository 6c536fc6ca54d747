package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;

/**
 * Each get() builds a new DesCipher with its padding helper set.
 */
public final class DesCipherProvider implements n.a.a {
    private final n.a.a<ApduPadding> cardHelperProvider;

    public DesCipherProvider(n.a.a<ApduPadding> iPadding) {
        cardHelperProvider = iPadding;
    }

    public static DesCipherProvider create(n.a.a<ApduPadding> iPadding) {
        return new DesCipherProvider(iPadding);
    }

    /**
     * The instance returned here has no codec set.
     */
    public static DesCipher createCipher() {
        return new DesCipher();
    }

    public DesCipher newCipher() {
        DesCipher algorithm = new DesCipher();
        DataGroupMembersInjector.setCardHelper(algorithm, cardHelperProvider.get());
        return algorithm;
    }

    @Override
    public Object get() {
        return newCipher();
    }
}
