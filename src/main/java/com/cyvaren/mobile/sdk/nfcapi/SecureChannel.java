package com.cyvaren.mobile.sdk.nfcapi;

/**
 * Reads a whole elementary file, selected by its two-byte file identifier.
 */
public interface SecureChannel {
    byte[] readFile(byte[] fidBytes);
}
