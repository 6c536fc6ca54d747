/*
 * Fills the two package-private fields of an existing ApduExecutor. injectMembers delegates to
 * injectFields, which takes a CardReader and then a CardSession from its providers and assigns
 * them through the static setters. ApduExecutorFactory uses those same setters when building new
 * instances. Calling injection again replaces the earlier values.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.mobile.sdk.nfcapi.CardReader;
import com.cyvaren.mobile.sdk.nfcapi.CardSession;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class ApduExecutorMembersInjector implements MembersInjector<ApduExecutor> {
  private final Provider<CardReader> secureMessagingProvider;
  private final Provider<CardSession> transceiverProvider;

  public ApduExecutorMembersInjector(Provider<CardReader> secureMessagingProvider, Provider<CardSession> transceiverProvider) {
    this.secureMessagingProvider = secureMessagingProvider;
    this.transceiverProvider = transceiverProvider;
  }

  public void injectFields(ApduExecutor instance) {
    setSecureMessaging(instance, this.secureMessagingProvider.get());
    setTransceiver(instance, this.transceiverProvider.get());
  }

  @Override
  public void injectMembers(ApduExecutor instance){
    injectFields(instance);
  }

  
  /**
   * Writes the field directly without a null check; a null value leaves the executor unable to
   * transmit.
   */
  public static void setTransceiver(ApduExecutor instance, CardSession transceiver) {
    instance.transceiver = transceiver;
  }

  
  public static void setSecureMessaging(ApduExecutor instance, CardReader secureMessaging) {
    instance.secureMessaging = secureMessaging;
  }

  public static MembersInjector<ApduExecutor> create(Provider<CardReader> secureMessagingProvider, Provider<CardSession> transceiverProvider) {
    return new ApduExecutorMembersInjector(secureMessagingProvider, transceiverProvider);
  }
}
