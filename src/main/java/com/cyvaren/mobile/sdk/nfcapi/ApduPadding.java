package com.cyvaren.mobile.sdk.nfcapi;

import android.util.Pair;

/**
 * ISO 9797-1 padding, BER-TLV lengths and counters for secure messaging and data groups.
 */
public interface ApduPadding {
    /** Pads input[offset, offset + lengthToPad) to whole blocks of length bits. */
    byte[] padIso9797(byte[] input, int offset, int lengthToPad, int length);

    byte[] removePadding(byte[] input);

    /** The BER length bytes for a value of input.length bytes. */
    byte[] encodeLength(byte[] input);

    /** The length value and the number of length bytes, read from the start of length. */
    Pair<Integer, Integer> decodeLength(byte[] length);

    int decodeTwoByteLength(byte[] length);

    byte[] incrementNumber(byte[] input);
}
