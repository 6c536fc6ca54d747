/*
 * Declares the operations on a tag connection: exchanging commands, holding the IsoDep, reading
 * its limits and timeout, connecting, closing and disabling.
 */
package com.cyvaren.mobile.sdk.nfcapi;

import android.nfc.tech.IsoDep;

import com.cyvaren.mobile.sdk.nfc.ApduCommand;
import com.cyvaren.mobile.sdk.nfc.ApduResponse;

/**
 * The connection to one IsoDep tag.
 */
public interface CardSession {
    ApduResponse transceive(ApduCommand command);

    void setIsoDep(IsoDep isoDep);

    IsoDep getIsoDep();

    int getMaxTransceiveLength();

    int getTimeout();

    void setTimeout(int timeout);

    void ensureConnected();

    void close();

    boolean isTagConnected();

    void disable();

    boolean isDisabled();
}
