package com.cyvaren.mobile.sdk.nfc;

import android.util.Pair;

import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class AsnLengthCodec implements ApduPadding {
    private static final String TAG = "i";

    // Unsigned big-endian bytes of the number, without a leading sign byte
    private byte[] toFixedLength(BigInteger bi) {
        // Bits needed to represent number, rounded up to whole bytes
        int fixedLengthInBytes = (((bi.bitLength() + 7) >> 3) << 3);
        byte[] tempBytes = bi.toByteArray();
        int offset = 0;
        int tempLenght = tempBytes.length;
        // Example: 0x80 has bitLength 8, and toByteArray gives 00 80. The leading 00 is dropped,
        // leaving 80.
        if (bi.bitLength() % 8 == 0) {
            // Need to take away first sign byte
            offset = 1;
            tempLenght--;
        } else if (bi.bitLength() % 8 == 0 || bi.bitLength() / 8 + 1 != fixedLengthInBytes / 8) {
            // Set to 0 and thereby copy the whole array
            offset = 0;
        } else {
            return tempBytes;// don't need to modify at all
        }
        byte[] ret = new byte[fixedLengthInBytes / 8];
        System.arraycopy(tempBytes, offset, ret, ret.length - tempLenght, tempLenght);
        return ret;
    }

    @Override
    public byte[] padIso9797(byte[] input, int offset, int lengthToPad, int length) {

        // length is given in bits: 64 gives 8-byte blocks.
        int blockSize = length / 8;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write(input, offset, lengthToPad);
        // write(int) keeps only the low 8 bits, so the sign-extended value still writes the byte
        // 0x80.
        int nextByte = (byte) 0x80;
        // At least 0x80 is always appended. Example with 8-byte blocks: 5 bytes become 5 + 80 00
        // 00, and 8 bytes become 16.
        do {
            bos.write(nextByte);
            nextByte = 0x00;
        } while (bos.size() % blockSize != 0);
        return bos.toByteArray();
    }

    /**
     * @param input: The value whose length is encoded in length record format (short or long form)
     * @return The encoded length
     */
    @Override
    public byte[] encodeLength(byte[] input) {
        final byte[] ASN_EXT_LEN1 = new byte[]{(byte) 0x81}; // first byte of long form
        final byte[] ASN_EXT_LEN2 = new byte[]{(byte) 0x82}; // first byte of long form
        byte[] ret = null;
        if (input.length <= 127) {
            // length is less than or equal to 127
            ret = new byte[]{(byte) input.length};
        } else if (input.length >= 127 && input.length <= 255) {
            ret = org.apache.commons.lang3.ArrayUtils.addAll(ASN_EXT_LEN1, (byte) input.length);
        } else if (input.length >= 256 && input.length <= 0xFFFF) {
            ret = org.apache.commons.lang3.ArrayUtils.addAll(ASN_EXT_LEN2, org.apache.commons.lang3.ArrayUtils.addAll(new byte[]{(byte) (input.length >> 8)}, (byte) input.length));
        } else {
            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, new Exception("The value is too big, must be <= FFFF"));
        }
        return ret;
    }

    @Override
    public Pair<Integer, Integer> decodeLength(byte[] length) {
        Integer lengthValue = 0, length_length = 0;
        if (length[0] <= 0x7F && length[0] >= 0) {
            // first bit of the length byte is 0, so the length is valid in the first byte
            lengthValue = new Integer(0xFF & length[0]);
            length_length = 1;
        } else if (length[0] == (byte) 0x81) {
            lengthValue = new Integer(0xFF & length[1]);
            length_length = 2;
        } else if (length[0] == (byte) 0x82) {
            lengthValue = new Integer(((length[1] << 8) & 0xFF00) | (length[2] & 0xFF));
            length_length = 3;
        }
        return new Pair<>(lengthValue, length_length);
    }

    @Override
    public byte[] incrementNumber(byte[] input) {
        String hex = org.apache.commons.codec.binary.Hex.encodeHexString(input, false);
        BigInteger bi = new BigInteger(hex, 16);
        bi = bi.add(BigInteger.ONE);
        // Left-filled with zeros to the input's width, so an SSC such as 00..12 stays 8 bytes.
        byte[] fixed = toFixedLength(bi);
        return org.apache.commons.lang3.ArrayUtils.addAll(new byte[Math.max(0, input.length - fixed.length)], fixed);
    }

    // Returns input value with padding removed
    @Override
    public byte[] removePadding(byte[] input) {
        int constant = 0x80;
        int padPos = input.length - 1;
        while (padPos >= 0 && input[padPos] == 0) {
            // Go to position with padding start
            padPos--;
        }
        if ((input[padPos] & 0xFF) != constant) {
            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, new Exception("Expected constant 0x80, found 0x"));
        }
        byte[] ret = new byte[padPos];
        System.arraycopy(input, 0, ret, 0, padPos);
        return ret;
    }

    @Override
    public int decodeTwoByteLength(byte[] length) {
        // Big-endian, masked against sign extension. Example: 01 2C gives 300, and FF FF gives
        // 65535.
        return ((length[0] << 8) & 0xFF00) | (length[1] & 0xFF);
    }
}
