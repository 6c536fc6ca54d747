package com.cyvaren.mobile.sdk.nfcapi;

import com.cyvaren.mobile.sdk.nfc.ApduCommand;
import com.cyvaren.mobile.sdk.nfc.ApduResponse;

/**
 * Sends ISO 7816-4 commands to the card and returns its response (status 90 00 only).
 */
public interface ApduCommandSender {
    ApduResponse internalAuthenticate(byte[] data);

    ApduResponse selectFile(byte p1, byte p2, byte[] data, byte Le, boolean includeLe);

    ApduResponse transmit(ApduCommand apduCommand, String description);

    ApduResponse readBinary(byte[] offset, byte Le, boolean includeLe);

    ApduResponse getChallenge();
}
