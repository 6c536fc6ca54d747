/*
 * Builds a new ElementaryFileReader on every get or provide call and fills its sender and card
 * helper from the two stored providers through ElementaryFileReaderMembersInjector's static
 * setters. create only wraps the constructor. newInstance returns a reader whose two fields are
 * still unset.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender;
import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;

import javax.inject.Provider;

public final class ElementaryFileReaderFactory implements Provider<ElementaryFileReader> {
    private final Provider<ApduCommandSender> apduSenderProvider;

    private final Provider<ApduPadding> cardHelperProvider;

    public ElementaryFileReaderFactory(Provider<ApduCommandSender> apduSenderProvider, Provider<ApduPadding> cardHelperProvider) {
        this.apduSenderProvider = apduSenderProvider;
        this.cardHelperProvider = cardHelperProvider;
    }

    @Override
    public ElementaryFileReader get() {
        ElementaryFileReader instance = new ElementaryFileReader();
        ElementaryFileReaderMembersInjector.setApduSender(instance, apduSenderProvider.get());
        ElementaryFileReaderMembersInjector.setCardHelper(instance, cardHelperProvider.get());
        return instance;
    }

    public static ElementaryFileReaderFactory create(Provider<ApduCommandSender> apduSenderProvider, Provider<ApduPadding> cardHelperProvider) {
        return new ElementaryFileReaderFactory(apduSenderProvider, cardHelperProvider);
    }

    /**
     * readFile uses both apduSender and cardHelper, so a reader from here needs them set first,
     * for example with the static setters.
     */
    public static ElementaryFileReader newInstance() {
        return new ElementaryFileReader();
    }

    public ElementaryFileReader provide() {
        ElementaryFileReader instance = new ElementaryFileReader();
        ElementaryFileReaderMembersInjector.setApduSender(instance, apduSenderProvider.get());
        ElementaryFileReaderMembersInjector.setCardHelper(instance, cardHelperProvider.get());
        return instance;
    }
}
