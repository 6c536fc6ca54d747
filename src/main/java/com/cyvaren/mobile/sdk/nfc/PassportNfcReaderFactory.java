/*
 * Provides PassportNfcReader instances for dependency injection. get creates a new reader on every
 * call and fills its five collaborators by taking one value from each provider and handing it to
 * PassportNfcReaderMembersInjector. newReader instead returns a reader with none of them set,
 * which readPassport cannot use until its fields are assigned.
 */
package com.cyvaren.mobile.sdk.nfc;

public final class PassportNfcReaderFactory implements javax.inject.Provider<PassportNfcReader> {

  private final javax.inject.Provider<com.cyvaren.mobile.sdk.nfcapi.CardSession> connectionProvider;

  private final javax.inject.Provider<com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender> apduSenderProvider;

  private final javax.inject.Provider<com.cyvaren.mobile.sdk.nfcapi.Authenticator> authenticatorProvider;

  private final javax.inject.Provider<com.cyvaren.mobile.sdk.nfcapi.CardReader> secureMessagingProvider;

  private final javax.inject.Provider<com.cyvaren.mobile.sdk.nfcapi.SecureChannel> fileReaderProvider;

  public PassportNfcReaderFactory(
      javax.inject.Provider<com.cyvaren.mobile.sdk.nfcapi.CardSession> connectionProvider,
      javax.inject.Provider<com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender> apduSenderProvider,
      javax.inject.Provider<com.cyvaren.mobile.sdk.nfcapi.Authenticator> authenticatorProvider,
      javax.inject.Provider<com.cyvaren.mobile.sdk.nfcapi.CardReader> secureMessagingProvider,
      javax.inject.Provider<com.cyvaren.mobile.sdk.nfcapi.SecureChannel> fileReaderProvider) {
    this.connectionProvider = connectionProvider;
    this.apduSenderProvider = apduSenderProvider;
    this.authenticatorProvider = authenticatorProvider;
    this.secureMessagingProvider = secureMessagingProvider;
    this.fileReaderProvider = fileReaderProvider;
  }

  /**
   * Equivalent to the constructor; it only stores the five providers.
   */
  public static PassportNfcReaderFactory create(
      javax.inject.Provider<com.cyvaren.mobile.sdk.nfcapi.CardSession> connectionProvider,
      javax.inject.Provider<com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender> apduSenderProvider,
      javax.inject.Provider<com.cyvaren.mobile.sdk.nfcapi.Authenticator> authenticatorProvider,
      javax.inject.Provider<com.cyvaren.mobile.sdk.nfcapi.CardReader> secureMessagingProvider,
      javax.inject.Provider<com.cyvaren.mobile.sdk.nfcapi.SecureChannel> fileReaderProvider) {
    return new PassportNfcReaderFactory(
            connectionProvider,
            apduSenderProvider,
            authenticatorProvider,
            secureMessagingProvider,
            fileReaderProvider);
  }

  /**
   * All five collaborator fields stay null on the reader returned here.
   */
  public static PassportNfcReader newReader() {
    return new PassportNfcReader();
  }

  @Override public PassportNfcReader get() {
    return newInjectedReader();
  }

  /**
   * Each call asks every provider once, so whether readers share collaborators depends on how
   * those providers are scoped.
   */
  public PassportNfcReader newInjectedReader() {
    PassportNfcReader instance = new PassportNfcReader();
    PassportNfcReaderMembersInjector.injectCardSession(instance, connectionProvider.get());
    PassportNfcReaderMembersInjector.injectNfcChannel(instance, apduSenderProvider.get());
    PassportNfcReaderMembersInjector.injectAuthenticator(instance, authenticatorProvider.get());
    PassportNfcReaderMembersInjector.injectCardReader(instance, secureMessagingProvider.get());
    PassportNfcReaderMembersInjector.injectSecureChannel(instance, fileReaderProvider.get());
    return instance;
  }
}
