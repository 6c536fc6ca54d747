/*
 * Fills five fields of a PassportNfcReader from five providers: card session, APDU sender,
 * authenticator, card reader and secure channel. The constructor and create take the providers in
 * that order and only store them; injectMembers delegates to injectFields, which fetches one value
 * from each provider. The static setters write the reader's fields directly and can also be called
 * on their own.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender;
import com.cyvaren.mobile.sdk.nfcapi.Authenticator;
import com.cyvaren.mobile.sdk.nfcapi.CardReader;
import com.cyvaren.mobile.sdk.nfcapi.CardSession;
import com.cyvaren.mobile.sdk.nfcapi.SecureChannel;

public final class PassportNfcReaderMembersInjector implements dagger.MembersInjector<PassportNfcReader> {
    private final javax.inject.Provider<CardSession> cardSessionProvider;
    private final javax.inject.Provider<ApduCommandSender> nfcChannelProvider;
    private final javax.inject.Provider<Authenticator> authenticatorProvider;
    private final javax.inject.Provider<CardReader> cardReaderProvider;
    private final javax.inject.Provider<SecureChannel> secureChannelProvider;

    public PassportNfcReaderMembersInjector(javax.inject.Provider<CardSession> cSession, javax.inject.Provider<ApduCommandSender> iChannel, javax.inject.Provider<Authenticator> iPassportAuthenticator, javax.inject.Provider<CardReader> iCardReader,
                                   javax.inject.Provider<SecureChannel> iSecureChannel) {
        cardSessionProvider = cSession;
        nfcChannelProvider = iChannel;
        authenticatorProvider = iPassportAuthenticator;
        cardReaderProvider = iCardReader;
        secureChannelProvider = iSecureChannel;
    }

    /**
     * Any Authenticator, such as a BacAuthenticator, goes into the field named authenticator.
     */
    public static void injectAuthenticator(PassportNfcReader instance, Authenticator iAuthenticator) {
        instance.authenticator = iAuthenticator;
    }

    /**
     * The SecureChannel goes into the field named fileReader, so search for that name rather than
     * secureChannel.
     */
    public static void injectSecureChannel(PassportNfcReader instance, SecureChannel iSecureChannel) {
        instance.fileReader = iSecureChannel;
    }

    /**
     * The CardSession is stored in the field named connection.
     */
    public static void injectCardSession(PassportNfcReader instance, CardSession iCardSession) {
        instance.connection = iCardSession;
    }

    /**
     * The ApduCommandSender is stored in the field named apduSender.
     */
    public static void injectNfcChannel(PassportNfcReader instance, ApduCommandSender iChannel) {
        instance.apduSender = iChannel;
    }

    public static void injectCardReader(PassportNfcReader instance, CardReader iCardReader) {
        // A CardReader is stored in the field named secureMessaging.
        instance.secureMessaging = iCardReader;
    }

    public static dagger.MembersInjector<PassportNfcReader> create(javax.inject.Provider<CardSession> cSession, javax.inject.Provider<ApduCommandSender> iChannel, javax.inject.Provider<Authenticator> iPassportAuthenticator, javax.inject.Provider<CardReader> iCardReader,
                                                javax.inject.Provider<SecureChannel> iSecureChannel) {
        return new PassportNfcReaderMembersInjector(cSession, iChannel, iPassportAuthenticator, iCardReader, iSecureChannel);
    }

    /**
     * Injects in the order session, sender, authenticator, card reader, secure channel, calling
     * each provider's get once per call; injecting the same reader twice asks every provider again
     * and overwrites the fields.
     */
    public void injectFields(PassportNfcReader instance) {
        injectCardSession(instance, cardSessionProvider.get());
        injectNfcChannel(instance, nfcChannelProvider.get());
        injectAuthenticator(instance, authenticatorProvider.get());
        injectCardReader(instance, cardReaderProvider.get());
        injectSecureChannel(instance, secureChannelProvider.get());
    }

    @Override
    public void injectMembers(PassportNfcReader instance) {
        injectFields(instance);
    }
}
