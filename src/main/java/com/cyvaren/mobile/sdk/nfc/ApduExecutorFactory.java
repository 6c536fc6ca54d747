/*
 * Supplies ApduExecutor instances. Each get() creates a new executor and assigns it one CardReader
 * and one CardSession taken from the two providers, using the members injector's static setters.
 * newInstance skips that step and returns an executor with both fields null.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.CardReader;
import com.cyvaren.mobile.sdk.nfcapi.CardSession;

import javax.inject.Provider;

public final class ApduExecutorFactory implements Provider<ApduExecutor> {
  private final Provider<CardReader> secureMessagingProvider;
  private final Provider<CardSession> transceiverProvider;

  public ApduExecutorFactory(Provider<CardReader> secureMessagingProvider, Provider<CardSession> transceiverProvider) {  
    this.secureMessagingProvider = secureMessagingProvider;  
    this.transceiverProvider = transceiverProvider;
  }

  public ApduExecutor createExecutor() {
    ApduExecutor instance = new ApduExecutor();
    // Both setters must run before the executor transmits, since transmit dereferences both
    // fields.
    ApduExecutorMembersInjector.setSecureMessaging(instance, this.secureMessagingProvider.get());
    ApduExecutorMembersInjector.setTransceiver(instance, this.transceiverProvider.get());
    return instance;
  }

  @Override
  public ApduExecutor get(){
    return createExecutor();
  }

  public static ApduExecutorFactory create(Provider<CardReader> secureMessagingProvider, Provider<CardSession> transceiverProvider) {
    return new ApduExecutorFactory(secureMessagingProvider, transceiverProvider);
  }

  /**
   * Fields stay null until injectMembers or the static setters are applied.
   */
  public static ApduExecutor newInstance() {
    return new ApduExecutor();
  }
}
