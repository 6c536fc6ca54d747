package com.cyvaren.mobile.sdk.nfc;

import com.cyvaren.kmc.ken.engines.data.NFCTagParameters;
import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk._internal.KmcLogger;
import com.cyvaren.mobile.sdk._internal.dagger.ConnectionScope;
import com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender;
import com.cyvaren.mobile.sdk.nfcapi.Authenticator;
import com.cyvaren.mobile.sdk.nfcapi.BlockCipher;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

@ConnectionScope
public class BacAuthenticator implements Authenticator {
    private final static String TAG = "f";
    private static final byte[] counterOne = new byte[]{0x00, 0x00, 0x00, 0x01};
    private static final byte[] counterTwo = new byte[]{0x00, 0x00, 0x00, 0x02};
    ApduCommandSender nfcChannel;
    BlockCipher cryptoCipher;
    private NFCTagParameters nfcParameters;
    private byte[] kenc = null;
    private byte[] kmac = null;
    private byte[] kifd = null;
    private byte[] rndIcc = null;
    private byte[] rndIfd = null;

    /**
     * Builds the SSC from the last 4 bytes of RND.ICC followed by the last 4 bytes of RND.IFD.
     * Both inputs must be exactly 8 bytes, so buildAuthCommand must have run first.
     */
    private byte[] combineHalves(byte[] rndIcc2, byte[] rndIfd2) {
        if (rndIcc2 == null || rndIcc2.length != 8 || rndIfd2 == null || rndIfd2.length != 8)
            throw new IllegalStateException("Wrong length input");
        byte[] combination = new byte[8];
        System.arraycopy(rndIcc2, 4, combination, 0, 4);
        System.arraycopy(rndIfd2, 4, combination, 4, 4);
        return combination;
    }

    /**
     * Uses the 7-3-1 weighting: '<' counts 0, digits count their value and letters count A=10 to
     * Z=35. Example: "123" gives 1*7 + 2*3 + 3*1 = 16, so the digit is "6". Taking the remainder
     * on each step gives the same result.
     */
    private String checkDigit(String input) {
        final int[] weightingFactor = new int[]{7, 3, 1};
        char[] messageArray = input.toCharArray();
        int checksum = 0;
        for (int i = 0; i < messageArray.length; i++) {
            char digit = messageArray[i];
            int value = digit;
            if (value == '<') {
                value = 0;
            } else if (Character.isDigit(digit)) {
                value = value - '0';
            } else {
                value = Character.toLowerCase(digit) - 'a' + 10;
            }
            checksum = (checksum + weightingFactor[i % 3] * value) % 10;
        }
        return Integer.toString(checksum);
    }

    private void deriveKeys(NFCTagParameters nfcParameters) {
        String docNumber = nfcParameters.getIdNumber();
        String dateOfBirth = nfcParameters.getDateOfBirth();
        String expDate = nfcParameters.getExpirationDate();
        byte[] kseed = computeKseed(docNumber, dateOfBirth, expDate);
        List<byte[]> list = deriveKeyPair(kseed);
        KmcLogger.logStep(TAG, "Calculate the Basic Acces Keys Kenc and Kmac");
        kenc = list.get(0);
        kmac = list.get(1);
    }

    /**
     * Hashes seed plus counter with SHA-1 and keeps the first 16 bytes, with DES parity set. Only
     * counter one (the encryption key) gets its first 8 bytes appended again through ArrayUtils.addAll.
     * The counter-two MAC key stays 16 bytes, which computeMac splits into two 8-byte halves.
     */
    private byte[] deriveKey(byte[] seed, byte[] counter) {
        byte[] seedcounter = org.apache.commons.lang3.ArrayUtils.addAll(seed, counter);
        byte[] hash = sha1(seedcounter);
        // Counters are compared by content, so a counter with the same bytes also takes this
        // branch.
        boolean useDesTripleKey = Arrays.equals(counterOne, counter);
        byte[] key = Arrays.copyOfRange(hash, 0, 16);
        if (useDesTripleKey) {
            key = adjustParity(key);
            key = org.apache.commons.lang3.ArrayUtils.addAll(key, Arrays.copyOfRange(key, 0, 8));
        } else {
            key = adjustParity(key);
        }
        return key;
    }

    /**
     * @param documentNumber : Document number, followed by the first check digit
     * @param dateOfBirth    : Date of birth, followed by the second check digit
     * @param expDate        : Expiry date, followed by the third check digit
     * @return The key seed derived from document data
     */
    private byte[] computeKseed(String documentNumber, String dateOfBirth, String expDate) {
        StringBuilder inferenceDataBuilder = new StringBuilder();
        // Document number
        inferenceDataBuilder.append(documentNumber);
        inferenceDataBuilder.append(checkDigit(documentNumber));
        // Date of Birth
        inferenceDataBuilder.append(dateOfBirth);
        inferenceDataBuilder.append(checkDigit(dateOfBirth));
        // Expiry Date:
        inferenceDataBuilder.append(expDate);
        inferenceDataBuilder.append(checkDigit(expDate));
        // calculate the SHA-1 hash of MRZ_information
        KmcLogger.logStep(TAG, "Calculate the SHA-1 hash of MRZ Information");
        byte[] docNumberDobExpDate = inferenceDataBuilder.toString().getBytes();
        byte[] inforamationHash = sha1(docNumberDobExpDate);
        // take the most significant 16 bytes to form the Kseed
        KmcLogger.logStep(TAG, "Take the most significant 16 bytes to form the Kseed");
        // SHA-1 yields 20 bytes, of which only the first 16 form the seed.
        byte[] kseed = Arrays.copyOfRange(inforamationHash, 0, 16);
        return kseed;
    }

    /**
     * @param response : 40-byte response from authenticate (eICC + MICC)
     * @return List of byte arrays: First byte array is KSenc, second is KSmac, third is SSC
     */
    private List<byte[]> decryptResponse(byte[] response) {
        KmcLogger.traceStep("Decrypt and verify received data and compare received RND.IFD with generated RND.IFD");
        // The response is expected as 32 bytes of ciphertext followed by an 8-byte MAC, 40 bytes
        // in all.
        byte[] eicc = Arrays.copyOfRange(response, 0, 32);
        byte[] micc = Arrays.copyOfRange(response, 32, response.length);
        byte[] calculatedMac = cryptoCipher.computeMac(kmac, eicc, true);
        // The MAC is verified before anything is decrypted, and a mismatch aborts the session.
        if (!Arrays.equals(calculatedMac, micc)) {
            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, new Exception("BACException: The MAC value is not correct"));
        }
        byte[] decryptMessage = cryptoCipher.decryptDesEde(kenc, eicc, cryptoCipher.getIV());
        // RND.ICC, then the RND.IFD that the chip echoes, which must be this session's own.
        if (!Arrays.equals(Arrays.copyOfRange(decryptMessage, 8, 16), rndIfd)) {
            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, new Exception("BACException: The received RND.IFD is not the generated one"));
        }
        // The decrypted 32 bytes hold the chip's 16-byte key material in their second half.
        byte[] kicc = Arrays.copyOfRange(decryptMessage, 16, 32);
        // Calculate XOR of Kifd and Kicc
        KmcLogger.traceStep("Calculate XOR of Kifd and Kicc");
        byte[] kseed = cryptoCipher.xor(kifd, kicc);
        byte[] KSenc = deriveKey(kseed, counterOne);
        byte[] KSmac = deriveKey(kseed, counterTwo);
        KmcLogger.traceStep("Calculate Session Keys (KSenc and KSmac)");
        byte[] ssc = combineHalves(rndIcc, rndIfd);
        KmcLogger.traceStep("Calculate Send Sequence Counter");
        KmcLogger.traceData("SSC: " + org.apache.commons.codec.binary.Hex.encodeHexString(ssc));
        return Arrays.asList(KSenc, KSmac, ssc);
    }

    /**
     * Forces odd parity in every byte: bit 0 is set so the byte holds an odd number of ones.
     * Example: 0x00 becomes 0x01 and 0xFF becomes 0xFE. Only the low bit of each shift is used, so
     * sign extension of negative bytes does not matter. The array is changed in place and also
     * returned.
     */
    public byte[] adjustParity(byte[] key) {
        for (int i = 0; i < key.length; i++) {
            byte value = key[i];
            int bit1 = value >> 1;
            int bit2 = value >> 2;
            int bit3 = value >> 3;
            int bit4 = value >> 4;
            int bit5 = value >> 5;
            int bit6 = value >> 6;
            int bit7 = value >> 7;
            int oldParity = bit1 ^ bit2 ^ bit3 ^ bit4 ^ bit5 ^ bit6 ^ bit7;
            byte newParity = (byte) (1 ^ (oldParity & 0x01));
            key[i] = (byte) ((value & 0xFE) | newParity);
        }
        return key;
    }

    private ApduResponse mutualAuthenticate(byte[] data) {
        // Command data is 40 bytes (32 encrypted plus an 8-byte MAC). Le 0x28 asks for the 40-byte
        // reply that decryptResponse splits.
        byte dataLen = (byte) data.length;
        ApduCommand command = new ApduCommand((byte) 0x00, (byte) 0x82, (byte) 0x00, (byte) 0x00, dataLen, data, (byte) 0x28, true);
        return nfcChannel.transmit(command, "Mutual Authentication");
    }

    /**
     * @param rndIcc2 : 8 byte random number (RND.ICC) received from the chip
     * @return Command data for MUTUAL AUTHENTICATE:
     * eifd: RND.IFD + RND.ICC + Kifd encrypted with the triple DES key Kenc
     * followed by mifd: MAC over eifd computed with Kmac, length: 8 byte
     */
    private byte[] buildAuthCommand(byte[] rndIcc2) {
        rndIcc = rndIcc2;
        KmcLogger.logStep(TAG, "Request an 8 byte random number from the MRTD's chip");
        KmcLogger.traceData("RND.ICC: " + org.apache.commons.codec.binary.Hex.encodeHexString(rndIcc));

        //Generate a 16 byte random k_ifd and a 8 byte random rnd_ifd
        KmcLogger.traceStep("Generate an 8 byte random and a 16 byte random");
        rndIfd = randomBytes(8);
        kifd = randomBytes(16);
        KmcLogger.traceData("RND.IFD: " + org.apache.commons.codec.binary.Hex.encodeHexString(rndIfd));
        //Concatenate RND.IFD, RND.ICC and Kifd
        byte[] msg = org.apache.commons.lang3.ArrayUtils.addAll(org.apache.commons.lang3.ArrayUtils.addAll(rndIfd, rndIcc), kifd);
        KmcLogger.logStep(TAG, "Concatenate RND.IFD, RND.ICC and Kifd");
        //Encrypt S using encryption key Kenc
        byte[] eifd = cryptoCipher.encryptDesEde(kenc, msg, cryptoCipher.getIV());
        KmcLogger.traceStep("Encrypt S with DES3 key: Kenc");
        KmcLogger.traceData("Eifd: " + org.apache.commons.codec.binary.Hex.encodeHexString(eifd));
        //Compute MAC (mifd) over eifd with MAC key
        byte[] mifd = cryptoCipher.computeMac(kmac, eifd, true);
        KmcLogger.traceStep("Compute MAC over eifd with DES3 key: Kmac");
        KmcLogger.traceData("Mifd: " + org.apache.commons.codec.binary.Hex.encodeHexString(mifd));
        // Construct command data for MUTUAL AUTHENTICATE
        byte[] cmdData = org.apache.commons.lang3.ArrayUtils.addAll(eifd, mifd);
        KmcLogger.traceStep("Construct command data for MUTUAL AUTHENTICATE");
        KmcLogger.traceData("cmd_data: " + org.apache.commons.codec.binary.Hex.encodeHexString(cmdData));
        return cmdData;
    }

    private List<byte[]> deriveKeyPair(byte[] kseed) {
        KmcLogger.logStep(TAG, "Compute Encryption key (c: " + org.apache.commons.codec.binary.Hex.encodeHexString(counterOne) + ")");
        byte[] kenc = this.deriveKey(kseed, counterOne);
        KmcLogger.logStep(TAG, "Compute MAC key (c: " + org.apache.commons.codec.binary.Hex.encodeHexString(counterTwo) + ")");
        byte[] kmac = this.deriveKey(kseed, counterTwo);
        return Arrays.asList(kenc, kmac);
    }

    private byte[] randomBytes(int lenght) {
        // A new SecureRandom is created for each call.
        SecureRandom random = new SecureRandom();
        byte[] data = new byte[lenght];
        random.nextBytes(data);
        return data;
    }

    private byte[] sha1(byte[] requestData) {
        byte[] hash = null;
        try {
            MessageDigest algorithm = MessageDigest.getInstance("SHA-1");
            algorithm.update(requestData);
            hash = algorithm.digest();
        } catch (Exception e) {
            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, e);
        }
        return hash;
    }

    @Override
    public void setParameters(NFCTagParameters parameters) {
        this.nfcParameters = parameters;
    }

    @Override
    public List<byte[]> authenticate() {
        try {
            // Keys must exist before the chip reply can be checked. A null parameter set fails
            // here and is rethrown as KmcRuntimeException.
            deriveKeys(nfcParameters);
            byte[] challenge = nfcChannel.getChallenge().getData();
            byte[] commandData = buildAuthCommand(rndIcc = challenge);
            ApduResponse response = mutualAuthenticate(commandData);
            byte[] byteResponse = response.getData();
            List<byte[]> listKeys = decryptResponse(byteResponse);
            return listKeys;
        } catch (KmcRuntimeException error) {
            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, new Exception("Authentication Exception: " + error.getCause()));
        } catch (Exception error) {
            throw new KmcRuntimeException(ErrorInfo.KMC_NFC_EXCEPTION, new Exception("Authentication Exception: " + error.getMessage()));
        }
    }

}
