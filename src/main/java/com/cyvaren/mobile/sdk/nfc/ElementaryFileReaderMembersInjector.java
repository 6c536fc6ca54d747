/*
 * Assigns ElementaryFileReader's package-private apduSender and cardHelper fields. The static
 * setters store values they are given, and ElementaryFileReaderFactory uses them this way.
 * injectMembers and injectFields instead take the values from the stored providers.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender;
import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ElementaryFileReaderMembersInjector implements MembersInjector<ElementaryFileReader> {
    private final Provider<ApduCommandSender> apduSenderProvider;

    private final Provider<ApduPadding> cardHelperProvider;

    public ElementaryFileReaderMembersInjector(Provider<ApduCommandSender> apduSenderProvider, Provider<ApduPadding> cardHelperProvider) {
        this.apduSenderProvider = apduSenderProvider;
        this.cardHelperProvider = cardHelperProvider;
    }

    public static void setApduSender(ElementaryFileReader instance, ApduCommandSender apduSender) {
        instance.apduSender = apduSender;
    }

    public static void setCardHelper(ElementaryFileReader instance, ApduPadding cardHelper) {
        instance.cardHelper = cardHelper;
    }

    public static MembersInjector<ElementaryFileReader> create(Provider<ApduCommandSender> apduSenderProvider, Provider<ApduPadding> cardHelperProvider) {
        return new ElementaryFileReaderMembersInjector(apduSenderProvider, cardHelperProvider);
    }

    @Override
    public void injectMembers(ElementaryFileReader instance) {
        injectFields(instance);
    }

    /**
     * Each call asks both providers again instead of reusing values from an earlier call.
     */
    public void injectFields(ElementaryFileReader instance) {
        setApduSender(instance, apduSenderProvider.get());
        setCardHelper(instance, cardHelperProvider.get());
    }
}
