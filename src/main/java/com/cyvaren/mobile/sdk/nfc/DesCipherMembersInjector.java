/*
 * Puts the ApduPadding a DesCipher needs into its codec field. Each injectMembers call asks
 * cardHelperProvider for one value and assigns it, so codec stays unset until a DesCipher goes
 * through injection.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DesCipherMembersInjector implements MembersInjector<DesCipher> {
    private final Provider<ApduPadding> cardHelperProvider;

    public DesCipherMembersInjector(Provider<ApduPadding> cardHelperProvider) {
        this.cardHelperProvider = cardHelperProvider;
    }

    /**
     * Writes the package-visible field directly and needs no provider.
     */
    public static void setCardHelper(DesCipher instance, ApduPadding cardHelper) {
        instance.codec = cardHelper;
    }

    public static MembersInjector<DesCipher> create(Provider<ApduPadding> cardHelperProvider) {
        return new DesCipherMembersInjector(cardHelperProvider);
    }

    @Override
    public void injectMembers(DesCipher instance) {
        injectCardHelper(instance);
    }

    public void injectCardHelper(DesCipher instance) {
        setCardHelper(instance, cardHelperProvider.get());
    }
}
