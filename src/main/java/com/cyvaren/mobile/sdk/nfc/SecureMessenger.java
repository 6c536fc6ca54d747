/*
 * Wraps and unwraps APDUs with ISO 7816-4 style secure messaging: a command gets its data
 * encrypted into object 87, an optional expected-length object 97 and a MAC in object 8E, and a
 * response is MAC-checked and decrypted the same way. setKeys must supply the session encryption
 * key, MAC key and send sequence counter before protect or unprotect is used, and isActive reports
 * whether all three are set. protect and unprotect each advance the counter by one before
 * computing their MAC, so a command and its response use consecutive counter values and the calls
 * must follow the order of the exchanges. Encryption, MAC and padding are left to the cipher and
 * dataCodec fields.
 */
package com.cyvaren.mobile.sdk.nfc;

import android.util.Pair;

import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk._internal.KmcLogger;
import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;
import com.cyvaren.mobile.sdk.nfcapi.BlockCipher;
import com.cyvaren.mobile.sdk.nfcapi.CardReader;

import java.util.Arrays;

@com.cyvaren.mobile.sdk._internal.dagger.ConnectionScope
public class SecureMessenger implements CardReader {
    private static final String TAG = "z";
    /**
     * Supplies 3DES encryption, decryption, the IV and the MAC; it has no value from this class
     * and must be assigned before protect or unprotect runs.
     */
    BlockCipher cipher;
    ApduPadding dataCodec;
    /**
     * Session keys and counter, all null until setKeys; ssc is replaced by incrementNumber's
     * result on every protect and unprotect.
     */
    private byte[] encKey;
    private byte[] macKey;
    private byte[] ssc;

    /**
     * Builds 8E L CC: the MAC prefixed with its length from encodeLength, then with the tag byte;
     * L holds 8 for an 8-byte MAC.
     */
    private byte[] buildDo8E(final byte[] msgCC) {
        byte[] DO8E = org.apache.commons.lang3.ArrayUtils.addAll(dataCodec.encodeLength(msgCC), msgCC);
        DO8E = org.apache.commons.lang3.ArrayUtils.addAll(new byte[] {
                    (byte) 0x8E
                },
                DO8E);
        KmcLogger.debug("Build DO'8E");
        KmcLogger.info("DO8E: " + org.apache.commons.codec.binary.Hex.encodeHexString(DO8E));

        return DO8E;
    }

    /**
     * CLA is replaced by 0x0C to mark the command as secure-messaged, INS, P1 and P2 are kept, and
     * the result is padded with padIso9797 for MAC input; protect later reuses only its first four
     * bytes as the protected header.
     */
    private byte[] buildCommandHeader(final ApduCommand apdu) {
        KmcLogger.debug(TAG, "Mask class byte and pad command header");
        byte[] commandHeader = new byte[] {
                (byte) 0x0c,
                apdu.getIns(),
                apdu.getP1(),
                apdu.getP2()
        };

        commandHeader = dataCodec.padIso9797(commandHeader,
                                      0,
                                      commandHeader.length,
                                      64);

        KmcLogger.info(TAG, "CmdHeader: " + org.apache.commons.codec.binary.Hex.encodeHexString(commandHeader));

        return commandHeader;
    }

    /**
     * Pads the command data, encrypts it with encKey under the cipher's IV, and wraps it as 87 L
     * 01 cryptogram, where 01 is the padding indicator and L counts that byte plus the cryptogram:
     * a 16-byte cryptogram gives L = 17.
     */
    private byte[] buildDo87(final ApduCommand apdu) {
        byte[] DO87 = apdu.getData();
        DO87 = dataCodec.padIso9797(DO87, 0, DO87.length, 64);
        DO87 = cipher.encryptDesEde(encKey, DO87, cipher.getIV());
        // Each step prepends, so the indicator goes on first, then the length, then the tag.
        DO87 = org.apache.commons.lang3.ArrayUtils.addAll(new byte[] {
                    (byte) 0x01
                },
                DO87);
        DO87 = org.apache.commons.lang3.ArrayUtils.addAll(dataCodec.encodeLength(DO87), DO87);
        DO87 = org.apache.commons.lang3.ArrayUtils.addAll(new byte[] {
                    (byte) 0x87
                },
                DO87);
        KmcLogger.debug("Build DO'87");
        KmcLogger.info("DO87: " + org.apache.commons.codec.binary.Hex.encodeHexString(DO87));

        return DO87;
    }

    /**
     * Builds 97 01 Le, carrying the expected response length as one byte.
     */
    private byte[] buildDo97(final ApduCommand apdu) {
        final byte[] DO97 = org.apache.commons.lang3.ArrayUtils.add(new byte[] {
                    (byte) 0x97,
                    (byte) 0x01
                },
                apdu.getLe());
        KmcLogger.debug("Build DO'97");
        KmcLogger.info("DO97: " + org.apache.commons.codec.binary.Hex.encodeHexString(DO97));

        return DO97;
    }

    /**
     * True once setKeys has supplied three non-null values.
     */
    @Override
    public boolean isActive() {
        return encKey != null && macKey != null && ssc != null;
    }

    @Override
    public ApduResponse unprotect(final ApduResponse rapdu) {
        // An error status word alone is not protected; with data objects, a warning or error is.
        if (rapdu.getData().length == 0 && (rapdu.getSw1() != (byte) 0x90 || rapdu.getSw2() != (byte) 0x00)) {
            return rapdu;
        }
        final byte[] responseData = rapdu.getBytes();
        KmcLogger.debug(TAG, "Receive response APDU of MRTD's chip");
        KmcLogger.info(TAG, "RAPDU: " + org.apache.commons.codec.binary.Hex.encodeHexString(responseData));

        byte[] DO87 = null;

        byte[] encData = null;

        int ptr = 0;

        // DO87 is optional. decodeLength returns the content length (first) and the size of the
        // length field (second), so ptr moves past the tag, the length field and the content. For
        // 87 11 01 followed by 16 bytes the pair is (17, 1), ptr becomes 19, byte 2 must be 01,
        // and encData is bytes 3 to 18.
        if (responseData[ptr] == (byte) 0x87) {
            Pair<Integer, Integer> pair = dataCodec.decodeLength(Arrays.copyOfRange(responseData,
                                                                             ptr + 1,
                                                                             responseData.length));
            ptr += 1 + pair.second + pair.first;
            // Rejects an empty object, or one running past the buffer, before any bytes are
            // copied.
            if (pair.first < 1 || pair.second < 0 || ptr > responseData.length) {
                KmcLogger.error(TAG, "DO87 length exceeds response data");
                throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION,
                                              new Exception("DO87 length exceeds response data : " +
                                                            org.apache.commons.codec.binary.Hex.encodeHexString(responseData)));
            }
            DO87 = Arrays.copyOfRange(responseData, 0, ptr);

            if (responseData[ptr - pair.first] != (byte) 0x01) {
                KmcLogger.error(TAG, "DO87 malformed, must be 87 L 01 <encdata> : ");
                throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION,
                                              new Exception("DO87 malformed, must be 87 L 01 <encdata> : " +
                                                            org.apache.commons.codec.binary.Hex.encodeHexString(responseData)));
            }
            encData = Arrays.copyOfRange(responseData, ptr - pair.first + 1, ptr);
        }

        // DO99 is mandatory here: the four bytes 99 02 SW1 SW2 must follow any DO87.
        if (ptr + 4 > responseData.length) {
            KmcLogger.error(TAG, "Mandatory id DO'87' and/or DO'99' is not present");

            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION,
                                          new Exception("Mandatory id DO'87' and/or DO'99' is not present"));
        }

        byte[] DO99 = Arrays.copyOfRange(responseData, ptr, ptr + 4);
        // The status word given back to the caller is read from inside DO99, which the MAC covers.
        byte sw1 = responseData[ptr + 2];
        byte sw2 = responseData[ptr + 3];
        ptr += 4;

        if (DO99[0] != (byte) 0x99 || DO99[1] != (byte) 0x02) {
            KmcLogger.error(TAG, "Mandatory id DO'87' and/or DO'99' is not present");

            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION,
                                          new Exception("Mandatory id DO'87' and/or DO'99' is not present"));
        }

        // DO8E must come directly after DO99 and hold at least its tag and a one-byte length.
        if (ptr + 2 > responseData.length || responseData[ptr] != (byte) 0x8e) {
            KmcLogger.error(TAG, "Mandatory id DO'87' and/or DO'99' is not present");

            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION,
                                          new Exception("Mandatory id DO'87' and/or DO'99' is not present"));
        }
        // Masking reads the length unsigned, so a byte of 0x80 gives 128 rather than -128.
        final int length = 0xFF & responseData[ptr + 1];
        if (ptr + 2 + length > responseData.length) {
            KmcLogger.error(TAG, "DO8E length exceeds response data");

            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION,
                                          new Exception("DO8E length exceeds response data : " +
                                                        org.apache.commons.codec.binary.Hex.encodeHexString(responseData)));
        }
        final byte[] rapduMac = Arrays.copyOfRange(responseData, ptr + 2, ptr + 2 + length);

        String message = "";

        if (DO87 != null && DO87.length > 0) {
            message += " DO 87";
        }

        if (DO99 != null && DO99.length > 0) {
            message += " DO 99";
        }

        KmcLogger.debug("Verify RAPDU CC by computing MAC of" + message);

        // after exchanging an APDU, SSC should be incremented with 1
        ssc = dataCodec.incrementNumber(ssc);
        KmcLogger.debug(TAG, "Increment SSC with 1");
        KmcLogger.info("SSC: " + org.apache.commons.codec.binary.Hex.encodeHexString(ssc));

        // The counter has already advanced at this point, even when the check below fails.
        // ArrayUtils.addAll treats a null array as empty, so a response without DO87 is MACed over
        // the counter and DO99 alone.
        byte[] macInput = org.apache.commons.lang3.ArrayUtils.addAll(ssc, DO87);
        macInput = org.apache.commons.lang3.ArrayUtils.addAll(macInput, DO99);
        macInput = dataCodec.padIso9797(macInput, 0, macInput.length, 64);

        KmcLogger.debug(TAG, "Concatenate SSC and" + message + " and add padding");
        KmcLogger.info("K: " + org.apache.commons.codec.binary.Hex.encodeHexString(macInput));

        KmcLogger.debug(TAG, "Compute MAC with KSmac");
        final byte[] CCb = cipher.computeMac(macKey, macInput, false);
        KmcLogger.info(TAG, "CCb: " + org.apache.commons.codec.binary.Hex.encodeHexString(CCb));

        // Exact byte comparison, length included; a mismatch throws before anything is decrypted.
        final boolean result = Arrays.equals(rapduMac, CCb);

        KmcLogger.debug(TAG, "Compare CC with data of DO'8E of rapdu");
        KmcLogger.info(TAG, org.apache.commons.codec.binary.Hex.encodeHexString(rapduMac) + " == " + org.apache.commons.codec.binary.Hex.encodeHexString(CCb) + " ? " + result);

        if (!result) {
            KmcLogger.error(TAG, "Invalid checksum for the rapdu");

            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION,
                                          new Exception("Invalid checksum for the rapdu : " +
                                                        org.apache.commons.codec.binary.Hex.encodeHex(responseData, false).toString()));
        }
        byte[] decryptedData = new byte[] {};

        // Only the DO87 content after the 01 indicator is decrypted and then unpadded; with no
        // DO87 the result holds just the status word.
        if (encData != null && encData.length > 0) {
            decryptedData = cipher.decryptDesEde(encKey, encData, cipher.getIV());
            decryptedData = dataCodec.removePadding(decryptedData);
            KmcLogger.debug(TAG, "Decrypt data of DO'87 with KSenc");
            KmcLogger.info(TAG, "DecryptedData: " + org.apache.commons.codec.binary.Hex.encodeHexString(decryptedData));
        }
        // The result is the plaintext followed by SW1 and SW2, e.g. plaintext AB CD with status 90
        // 00 gives AB CD 90 00.
        final byte[] rapduBytes = org.apache.commons.lang3.ArrayUtils.add(decryptedData, sw1);
        final byte[] unprotected = org.apache.commons.lang3.ArrayUtils.add(rapduBytes, sw2);

        KmcLogger.info(TAG, "Unprotected response apdu: " + org.apache.commons.codec.binary.Hex.encodeHexString(unprotected));

        return new ApduResponse(unprotected);
    }

    /**
     * M is the padded header, plus DO87 only when the command has data, plus DO97 only when
     * isExtended is true. The MAC is computed over the padded counter and M, and the body sent is
     * DO87, DO97 and DO8E.
     */
    @Override
    public ApduCommand protect(final ApduCommand apdu) {
        final byte[] commandHeader = buildCommandHeader(apdu);
        StringBuilder message = new StringBuilder();
        message.append("commandHeader + ");
        byte[] DO87 = null;

        if (apdu.getData() != null && apdu.getData().length > 0) {
            message.append(" DO87");
            DO87 = buildDo87(apdu);
        }

        byte[] DO97 = null;

        if (apdu.isExtended()) {
            message.append("DO97");
            DO97 = buildDo97(apdu);
        }

        // addAll returns a copy of the other array when one side is null, so absent objects add
        // nothing to M.
        byte M[] = org.apache.commons.lang3.ArrayUtils.addAll(commandHeader, DO87);

        M = org.apache.commons.lang3.ArrayUtils.addAll(M, DO97);
        KmcLogger.debug(TAG, message.toString());
        KmcLogger.info("M: " + org.apache.commons.codec.binary.Hex.encodeHexString(M));

        // Advanced before the MAC is computed, as unprotect also does, so this command's MAC uses
        // the next counter value.
        ssc = dataCodec.incrementNumber(ssc);

        KmcLogger.debug("Compute MAC of M");
        KmcLogger.debug(TAG, "Increment SSC with 1");
        KmcLogger.info("SSC: " + org.apache.commons.codec.binary.Hex.encodeHexString(ssc));

        byte[] N = org.apache.commons.lang3.ArrayUtils.addAll(ssc, M);

        N = dataCodec.padIso9797(N, 0, N.length, 64);

        KmcLogger.debug(TAG, "Concateate SSC and M and add padding");
        KmcLogger.info("N: " + org.apache.commons.codec.binary.Hex.encodeHexString(N));

        byte[] CC = cipher.computeMac(macKey, N, false);
        KmcLogger.debug(TAG, "Compute MAC over N with KSmac");
        KmcLogger.info(TAG, "CC: " + org.apache.commons.codec.binary.Hex.encodeHexString(CC));

        byte[] DO8E = buildDo8E(CC);
        // The padded header is left out of the body; it reaches the card only as the four header
        // bytes below.
        byte[] DO = org.apache.commons.lang3.ArrayUtils.addAll(DO87, DO97);

        DO = org.apache.commons.lang3.ArrayUtils.addAll(DO, DO8E);

        // Lc is the body length narrowed to a byte, and Le is 0x00.
        final ApduCommand protectedAPDU = new ApduCommand(commandHeader[0],
                                                          commandHeader[1],
                                                          commandHeader[2],
                                                          commandHeader[3],
                                                          (byte) DO.length,
                                                          DO,
                                                          (byte) 0x00,
                                                          true);

        KmcLogger.debug(TAG, "Construct and send protected APDU");
        KmcLogger.info(TAG, "ProtectedAPDU: " + org.apache.commons.codec.binary.Hex.encodeHexString(protectedAPDU.toBytes()));

        return protectedAPDU;
    }

    /**
     * Stores the given arrays as they are; ssc is the starting counter that protect and unprotect
     * then advance.
     */
    @Override
    public void setKeys(final byte[] encKey,
                        final byte[] macKey,
                        final byte[] ssc) {
        this.encKey = encKey;
        this.macKey = macKey;
        this.ssc = ssc;
    }
}
