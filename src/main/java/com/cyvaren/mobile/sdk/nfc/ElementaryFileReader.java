/*
 * Reads a whole elementary file from the card through the APDU sender. readFile selects the file,
 * and readHeader reads its first four bytes to learn the value length and where the value begins.
 * readBody then fetches the value in readBinary chunks of at most 0xD7 bytes. offset and
 * expectedLength are instance state shared by these steps and reset at the start of each readFile.
 */
package com.cyvaren.mobile.sdk.nfc;

import android.util.Pair;

import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender;
import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;
import com.cyvaren.mobile.sdk.nfcapi.SecureChannel;

import java.util.Arrays;

public class ElementaryFileReader implements SecureChannel {
    private static final String TAG = "q";
    ApduCommandSender apduSender;

    ApduPadding cardHelper;

    /**
     * 0xD7 is 215, the most bytes readBody asks for in one readBinary.
     */
    private int chunkSize = 0xD7;
    private int offset;
    private int expectedLength;

    private byte[] toByteArray(byte value) {
        return new byte[]{value};
    }

    private byte[] concat(byte[] a, byte[] b) {
        if (a == null) {
            return b;
        }

        if (b == null) {
            return a;
        }

        byte[] c = new byte[a.length + b.length];

        int i = 0;
        for (i = 0; i < a.length + b.length; ++i) {
            if (i < a.length) {
                c[i] = a[i];
            } else {
                c[i] = b[i - a.length];
            }
        }
        return c;
    }

    private byte[] readBody() {
        byte[] result = new byte[0];
        int len = expectedLength;
        // With expectedLength 500 the loop reads 215 and then 215 bytes, and the final read takes
        // the remaining 70. With 430 it reads once and the final read takes 215. With 0 it skips
        // the loop and sends one read of length 0.
        while (len > chunkSize) {
            result = concat(
                    result,
                    this.apduSender.readBinary(
                            encodeOffset(offset),
                            (byte) chunkSize,
                            true
                    ).getData()
            );
            len = len - chunkSize;
            offset = offset + chunkSize;
        }

        byte[] data = this.apduSender.readBinary(
                encodeOffset(offset),
                (byte) len,
                true
        ).getData();
        // offset grows by what the card actually returned, which the length check below compares
        // in total.
        offset = offset + data.length;

        result = concat(result, data);
        // A response shorter than requested leaves result below expectedLength and is reported
        // here instead of returning partial data.
        if (expectedLength != result.length) {
            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION,
                    new Exception("The file is not entirely read: expected: " + expectedLength + " read: " + result.length));
        }

        return result;
    }

    private byte[] readHeader() {
        // Four bytes hold the tag byte and up to three length bytes. decodeLength gets bytes 1
        // onward, so offset becomes its byte count plus one for the tag; for example, a three-byte
        // length field gives offset 4, where readBody starts.
        byte[] data = this.apduSender.readBinary(encodeOffset(this.offset), (byte) 0x04, true).getData();
        Pair<Integer, Integer> values = this.cardHelper.decodeLength(
                Arrays.copyOfRange(data, 1, data.length));
        this.expectedLength = values.first;
        this.offset = values.second;
        this.offset++;
        return Arrays.copyOfRange(data, 0, this.offset);
    }

    private byte[] encodeOffset(int offset) {
        // Offsets up to 0xFF become 00 followed by the low byte, and larger ones become the high
        // byte then the low byte, for example 0x1F4 gives 01 F4; above 0xFFFF the method returns
        // null.
        if (offset <= 0xFF) {
            return concat(
                    toByteArray((byte) 0x00),
                    toByteArray((byte) offset)
            );
        } else if (offset <= 0xFFFF) {
            return concat(
                    toByteArray((byte) (offset >> 8)),
                    toByteArray((byte) offset)
            );

        } else {
            return null;
        }
    }

    @Override
    public byte[] readFile(byte[] fidBytes) {
        this.offset = 0;
        this.expectedLength = 0;
        this.apduSender.selectFile((byte) 0x02, (byte) 0x0C, fidBytes, (byte) 0x00, false);

        // The header bytes come first, so callers get the complete tag, length and value, which
        // BaseDataGroup's constructor walks starting after the first byte.
        return concat(
                this.readHeader(),
                this.readBody()
        );
    }
}
