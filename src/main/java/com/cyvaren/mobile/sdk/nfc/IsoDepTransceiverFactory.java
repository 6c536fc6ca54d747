/*
 * Single shared provider whose get() returns a new IsoDepTransceiver with no tag set, so setIsoDep
 * must be called before sending commands.
 */
package com.cyvaren.mobile.sdk.nfc;

import javax.inject.Provider;

public final class IsoDepTransceiverFactory implements Provider<IsoDepTransceiver> {
  private static final IsoDepTransceiverFactory INSTANCE = new IsoDepTransceiverFactory();

  public static IsoDepTransceiverFactory getInstance() {
    return INSTANCE;
  }

  public IsoDepTransceiver createTransceiver() {
    return new IsoDepTransceiver();
  }

  @Override
  public IsoDepTransceiver get(){
    return createTransceiver();
  }
}
