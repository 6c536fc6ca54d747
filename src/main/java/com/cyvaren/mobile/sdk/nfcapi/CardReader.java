package com.cyvaren.mobile.sdk.nfcapi;

import com.cyvaren.mobile.sdk.nfc.ApduCommand;
import com.cyvaren.mobile.sdk.nfc.ApduResponse;

/**
 * Secure messaging: protects commands and unprotects responses once keys are set.
 */
public interface CardReader {
    boolean isActive();

    ApduCommand protect(ApduCommand apdu);

    ApduResponse unprotect(ApduResponse rapdu);

    /** Null keys end secure messaging. */
    void setKeys(byte[] encKey, byte[] macKey, byte[] ssc);
}
