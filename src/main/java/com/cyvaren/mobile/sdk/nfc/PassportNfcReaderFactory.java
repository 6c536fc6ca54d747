package com.cyvaren.mobile.sdk.nfc;

/**
 * Builds readers with their card fields filled from the five providers given at construction.
 */
public final class PassportNfcReaderFactory implements n.a.a<PassportNfcReader> {

  private final n.a.a<com.cyvaren.mobile.sdk.card.CardSession> connectionProvider;

  private final n.a.a<com.cyvaren.mobile.sdk.card.ApduCommandSender> apduSenderProvider;

  private final n.a.a<com.cyvaren.mobile.sdk.card.Authenticator> passportApplicationProvider;

  private final n.a.a<com.cyvaren.mobile.sdk.card.CardReader> accessControlProvider;

  private final n.a.a<com.cyvaren.mobile.sdk.card.SecureChannel> fileReaderProvider;

  public PassportNfcReaderFactory(
      n.a.a<com.cyvaren.mobile.sdk.card.CardSession> connectionProvider,
      n.a.a<com.cyvaren.mobile.sdk.card.ApduCommandSender> apduSenderProvider,
      n.a.a<com.cyvaren.mobile.sdk.card.Authenticator> passportApplicationProvider,
      n.a.a<com.cyvaren.mobile.sdk.card.CardReader> accessControlProvider,
      n.a.a<com.cyvaren.mobile.sdk.card.SecureChannel> fileReaderProvider) {
    this.connectionProvider = connectionProvider;
    this.apduSenderProvider = apduSenderProvider;
    this.passportApplicationProvider = passportApplicationProvider;
    this.accessControlProvider = accessControlProvider;
    this.fileReaderProvider = fileReaderProvider;
  }

  public static PassportNfcReaderFactory create(
      n.a.a<com.cyvaren.mobile.sdk.card.CardSession> connectionProvider,
      n.a.a<com.cyvaren.mobile.sdk.card.ApduCommandSender> apduSenderProvider,
      n.a.a<com.cyvaren.mobile.sdk.card.Authenticator> passportApplicationProvider,
      n.a.a<com.cyvaren.mobile.sdk.card.CardReader> accessControlProvider,
      n.a.a<com.cyvaren.mobile.sdk.card.SecureChannel> fileReaderProvider) {
    return new PassportNfcReaderFactory(
            connectionProvider,
            apduSenderProvider,
            passportApplicationProvider,
            accessControlProvider,
            fileReaderProvider);
  }

  /**
   * Returns a reader with no card fields set, so it cannot read a tag until they are injected.
   */
  public static PassportNfcReader newReader() {
    return new PassportNfcReader();
  }

  @Override public PassportNfcReader get() {
    return newInjectedReader();
  }

  /**
   * Each call builds a new reader and calls get() on every provider. All five fields are set
   * before the reader is returned.
   */
  public PassportNfcReader newInjectedReader() {
    PassportNfcReader instance = new PassportNfcReader();
    SessionMembersInjector2.injectCardSession(instance, connectionProvider.get());
    SessionMembersInjector2.injectNfcChannel(instance, apduSenderProvider.get());
    SessionMembersInjector2.injectAuthenticator(instance, passportApplicationProvider.get());
    SessionMembersInjector2.injectCardReader(instance, accessControlProvider.get());
    SessionMembersInjector2.injectSecureChannel(instance, fileReaderProvider.get());
    return instance;
  }
}
