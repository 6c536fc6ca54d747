package com.cyvaren.mobile.sdk.nfcapi;

/**
 * A data group of the chip, parsed from its bytes.
 */
public interface DataGroup {
    void parse();
}
