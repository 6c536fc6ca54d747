/*
 * Supplies the DES and triple-DES primitives the BAC code calls: CBC encryption and decryption
 * without padding, an all-zero IV, byte-wise XOR and an 8-byte retail MAC. computeMac chains
 * single-DES blocks by hand and pads through the injected ApduPadding codec. Each cipher failure
 * is logged and rethrown as a KmcRuntimeException with KMC_NFC_EXCEPTION.
 */
package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk._internal.KmcLogger;
import com.cyvaren.mobile.sdk.nfcapi.ApduPadding;
import com.cyvaren.mobile.sdk.nfcapi.BlockCipher;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher implements BlockCipher {
    private final static String TAG = "k";

    /**
     * Set by DesCipherMembersInjector.setCardHelper when built through
     * DesCipherProvider.newCipher; computeMac reads it only when usePadding is true.
     */
    ApduPadding codec;

    @Override
    public byte[] computeMac(byte[] key, byte[] message, boolean usePadding) {
        // Bytes 0-7 and 8-15 form the two MAC keys, so a 16-byte key such as kmac splits in half
        // and any bytes past 16 are ignored.
        byte[] key1 = Arrays.copyOfRange(key, 0, 8);
        byte[] key2 = Arrays.copyOfRange(key, 8, 16);
        byte[] paddedMessage = message;
        if (usePadding) {
            // With 64 bits the block size is 8 and at least one byte is always added: a 32-byte
            // eifd becomes 40 bytes, 0x80 then seven zeros.
            paddedMessage = codec.padIso9797(message, 0, message.length, 64);// sequence length is fixed 64 bits (8 byte)
        }
        int offset = 0;              // byte offset
        // Each encryptDes call gets a fresh zero IV and one 8-byte block, so it acts as plain DES
        // on that block; the loop below does the CBC chaining itself.
        byte[] step1 = encryptDes(key1, Arrays.copyOfRange(paddedMessage, offset, offset += 8), getIV());
        // Only whole 8-byte blocks are taken: 40 padded bytes give four passes after the first
        // block, and trailing bytes of unpadded input that do not fill a block are skipped.
        while (offset + 8 <= paddedMessage.length) {
            byte[] step1XOR = xor(step1, Arrays.copyOfRange(paddedMessage, offset, offset += 8));// xor with the next 8 byte block of the message
            step1 = encryptDes(key1, step1XOR, getIV());
        }
        step1 = decryptDes(key2, step1, getIV());// decrypt first pass
        return encryptDes(key1, step1, getIV());// encrypt for a second pass
    }

    @Override
    public byte[] encryptDesEde(byte[] key, byte[] data, byte[] iv) {
        try {
            SecretKeySpec ks = new SecretKeySpec(key, "DESede");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // With NoPadding the data must be a multiple of 8 bytes, or doFinal throws;
            // BacAuthenticator passes 32-byte messages and a 24-byte key.
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, ks, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            KmcLogger.logError(TAG, e);
            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, e);
        }
    }

    @Override
    public byte[] decryptDesEde(byte[] key, byte[] data, byte[] iv) {
        try {
            SecretKeySpec ks = new SecretKeySpec(key, "DESede");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, ks, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            KmcLogger.logError(TAG, e);
            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, e);
        }
    }

    public byte[] encryptDes(byte[] key, byte[] data, byte[] iv) {
        try {
            SecretKeySpec ks = new SecretKeySpec(key, "DES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, ks, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            KmcLogger.logError(TAG, e);
            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, e);
        }
    }

    public byte[] decryptDes(byte[] key, byte[] data, byte[] iv) {
        try {
            SecretKeySpec ks = new SecretKeySpec(key, "DES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, ks, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            KmcLogger.logError(TAG, e);
            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, e);
        }
    }

    /**
     * @return: 8 zero bytes, used as IV for the ciphers.
     */
    @Override
    public byte[] getIV() {
        // A new array on each call, so a caller changing the returned IV cannot affect later
        // operations.
        return new byte[8];
    }

    @Override
    public byte[] xor(byte[] array1, byte[] array2) {
        // A null or empty first array returns array2 itself, not a copy; otherwise the result has
        // array1's length and array2 must be at least that long or indexing throws.
        if (array1 == null || array1.length <= 0)
            return array2;
        byte[] ret = new byte[array1.length];
        int i;
        for (i = 0; i < ret.length; i++) {
            ret[i] = (byte) (array1[i] ^ array2[i]);
        }
        return ret;
    }
}
