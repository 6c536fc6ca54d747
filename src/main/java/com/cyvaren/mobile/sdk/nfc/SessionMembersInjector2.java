package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender;
import com.cyvaren.mobile.sdk.nfcapi.Authenticator;
import com.cyvaren.mobile.sdk.nfcapi.CardReader;
import com.cyvaren.mobile.sdk.nfcapi.CardSession;
import com.cyvaren.mobile.sdk.nfcapi.SecureChannel;

/**
 * Fills five fields of a PassportNfcReader from the five values passed to the constructor. The
 * field names differ from the types they receive, so check the setters below before renaming
 * anything.
 */
public final class SessionMembersInjector2 implements j.b<PassportNfcReader> {
    private final n.a.a<CardSession> cardSessionProvider;
    private final n.a.a<ApduCommandSender> nfcChannelProvider;
    private final n.a.a<Authenticator> authenticatorProvider;
    private final n.a.a<CardReader> cardReaderProvider;
    private final n.a.a<SecureChannel> secureChannelProvider;

    public SessionMembersInjector2(n.a.a<CardSession> cSession, n.a.a<ApduCommandSender> iChannel, n.a.a<Authenticator> iPassportAuthenticator, n.a.a<CardReader> iCardReader,
                                   n.a.a<SecureChannel> iSecureChannel) {
        cardSessionProvider = cSession;
        nfcChannelProvider = iChannel;
        authenticatorProvider = iPassportAuthenticator;
        cardReaderProvider = iCardReader;
        secureChannelProvider = iSecureChannel;
    }

    public static void injectAuthenticator(PassportNfcReader instance, Authenticator iAuthenticator) {
        // An Authenticator is stored in the field named passportApplication.
        instance.passportApplication = iAuthenticator;
    }

    public static void injectSecureChannel(PassportNfcReader instance, SecureChannel iSecureChannel) {
        // A SecureChannel is stored in the field named fileReader.
        instance.fileReader = iSecureChannel;
    }

    public static void injectCardSession(PassportNfcReader instance, CardSession iCardSession) {
        // A CardSession is stored in the field named connection.
        instance.connection = iCardSession;
    }

    public static void injectNfcChannel(PassportNfcReader instance, ApduCommandSender iChannel) {
        instance.apduSender = iChannel;
    }

    public static void injectCardReader(PassportNfcReader instance, CardReader iCardReader) {
        // A CardReader is stored in the field named accessControl.
        instance.accessControl = iCardReader;
    }

    public static j.b<PassportNfcReader> create(n.a.a<CardSession> cSession, n.a.a<ApduCommandSender> iChannel, n.a.a<Authenticator> iPassportAuthenticator, n.a.a<CardReader> iCardReader,
                                                n.a.a<SecureChannel> iSecureChannel) {
        return new SessionMembersInjector2(cSession, iChannel, iPassportAuthenticator, iCardReader, iSecureChannel);
    }

    /**
     * get() is called once on each source per injection, in this fixed order.
     */
    public void injectFields(PassportNfcReader instance) {
        injectCardSession(instance, cardSessionProvider.get());
        injectNfcChannel(instance, nfcChannelProvider.get());
        injectAuthenticator(instance, authenticatorProvider.get());
        injectCardReader(instance, cardReaderProvider.get());
        injectSecureChannel(instance, secureChannelProvider.get());
    }

    @Override
    public void injectMembers(Object instance) {
        // Anything other than a PassportNfcReader fails this cast with a ClassCastException.
        injectFields((PassportNfcReader)instance);
    }
}
