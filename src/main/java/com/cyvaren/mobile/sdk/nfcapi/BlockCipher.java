package com.cyvaren.mobile.sdk.nfcapi;

/**
 * The DES based cipher and MAC of Basic Access Control and its secure messaging.
 */
public interface BlockCipher {
    byte[] computeMac(byte[] key, byte[] message, boolean usePadding);

    byte[] encryptDesEde(byte[] key, byte[] data, byte[] iv);

    byte[] decryptDesEde(byte[] key, byte[] data, byte[] iv);

    byte[] getIV();

    byte[] xor(byte[] array1, byte[] array2);
}
