// Stand-in for an ePassport chip (a device): an ICAO 9303 eMRTD with BAC and secure messaging, written from ICAO 9303 parts 10 and 11.
package com.cyvaren.mobile.sdk.nfc.chip;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.github.jaiimageio.jpeg2000.impl.J2KImageReaderSpi;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * Holds DG1 (the MRZ), DG2 (the face) and EF.SOD, and answers APDUs as the chip of a TD1, TD2 or
 * TD3 document: SELECT of the eMRTD application, GET CHALLENGE and MUTUAL AUTHENTICATE (BAC,
 * keys from the MRZ), then only secure-messaging SELECT and READ BINARY. A failed BAC answers
 * 63 00; a secure-messaging error ends the session with 69 88.
 */
public class PassportChip {
    /**
     * The constructor derives the BAC keys from the MRZ's document number, birth date and expiry
     * fields with their check digits, and builds DG1 and DG2. sod adds EF.SOD, and each tag() call
     * resets the session and registers a new tag in IN_FIELD. transceive answers plain commands
     * until MUTUAL AUTHENTICATE sets the session keys. After that it sends every command through
     * secureMessaging, which checks the MAC, decrypts, runs execute against the selected file and
     * wraps the answer.
     */
    private static final Map<Tag, PassportChip> IN_FIELD = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final byte[] AID = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};

    private final Map<Integer, byte[]> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] kEnc;
    private final byte[] kMac;
    private boolean applicationSelected;
    private byte[] rndIcc;
    private byte[] ksEnc, ksMac, ssc;
    private byte[] selected;

    /** mrz: the MRZ lines joined (88, 72 or 90 characters); face: a JPEG or JPEG 2000 picture. */
    public PassportChip(String mrz, byte[] face) throws Exception {
        int line = mrz.length() == 90 ? -1 : mrz.length() / 2;
        String info = line < 0
                ? mrz.substring(5, 15) + mrz.substring(30, 37) + mrz.substring(38, 45)
                : mrz.substring(line, line + 10) + mrz.substring(line + 13, line + 20) + mrz.substring(line + 21, line + 28);
        byte[] seed = Arrays.copyOf(sha1(info.getBytes(StandardCharsets.US_ASCII)), 16);
        kEnc = deriveKey(seed, 1);
        kMac = deriveKey(seed, 2);
        // No EF.COM (01 1E) is stored, so selecting it answers 6A82, whereas an LDS1 passport chip
        // holds an EF.COM that lists its data groups.
        files.put(0x0101, tlv(0x61, tlv(0x5F1F, mrz.getBytes(StandardCharsets.US_ASCII))));
        files.put(0x0102, faceDataGroup(face));
    }

    /** The bytes of DG number (1 or 2), to hash into an SOD. */
    public byte[] dataGroup(int number) {
        return files.get(0x0100 + number);
    }

    /** Sets EF.SOD (file 01 1D). */
    public PassportChip sod(byte[] sod) {
        files.put(0x011D, sod);
        return this;
    }

    /** A new tag of this chip, with only the IsoDep technology, as a phone discovers it (the chip restarts). */
    public synchronized Tag tag() {
        applicationSelected = false;
        rndIcc = ksEnc = ksMac = ssc = selected = null;
        Tag tag = Tag.createMockTag(randomBytes(4), new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 1L);
        IN_FIELD.put(tag, this);
        return tag;
    }

    /** Takes the tag out of the field: it no longer connects or answers. */
    public static void leave(Tag tag) {
        IN_FIELD.remove(tag);
    }

    /** The chip a tag was made from, or null. */
    public static PassportChip of(Tag tag) {
        return IN_FIELD.get(tag);
    }

    public synchronized byte[] transceive(byte[] apdu) throws Exception {
        if (ksEnc != null) {
            return secureMessaging(apdu);
        }
        int ins = apdu[1] & 0xFF;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        if (ins == 0xA4 && apdu[2] == 0x04) {
            applicationSelected = Arrays.equals(data, AID);
            return sw(applicationSelected ? 0x9000 : 0x6A82);
        } else if (ins == 0x84 && applicationSelected) {
            rndIcc = randomBytes(8);
            return concat(rndIcc, sw(0x9000));
        } else if (ins == 0x82 && rndIcc != null && data.length == 40) {
            return mutualAuthenticate(data);
        }
        return sw(ins == 0xB0 || ins == 0xA4 ? 0x6982 : 0x6985);
    }

    private byte[] mutualAuthenticate(byte[] data) throws Exception {
        byte[] eIfd = Arrays.copyOf(data, 32);
        byte[] s = tripleDes(Cipher.DECRYPT_MODE, kEnc, eIfd);
        boolean ok = Arrays.equals(mac(kMac, eIfd), Arrays.copyOfRange(data, 32, 40))
                && Arrays.equals(Arrays.copyOfRange(s, 8, 16), rndIcc);
        byte[] challenge = rndIcc;
        rndIcc = null;
        if (!ok) {
            return sw(0x6300);
        }
        byte[] rndIfd = Arrays.copyOf(s, 8);
        byte[] kIcc = randomBytes(16);
        byte[] eIcc = tripleDes(Cipher.ENCRYPT_MODE, kEnc, concat(challenge, rndIfd, kIcc));
        byte[] seed = new byte[16];
        for (int i = 0; i < 16; i++) {
            seed[i] = (byte) (s[16 + i] ^ kIcc[i]);
        }
        ksEnc = deriveKey(seed, 1);
        ksMac = deriveKey(seed, 2);
        ssc = concat(Arrays.copyOfRange(challenge, 4, 8), Arrays.copyOfRange(rndIfd, 4, 8));
        return concat(eIcc, mac(kMac, eIcc), sw(0x9000));
    }

    private byte[] secureMessaging(byte[] apdu) throws Exception {
        byte[] do87 = new byte[0], do97 = new byte[0], encrypted = null, cc = null;
        int p = 5, end = apdu.length > 5 ? 5 + (apdu[4] & 0xFF) : 5;
        while ((apdu[0] & 0x0C) == 0x0C && p + 1 < end) {
            int tag = apdu[p] & 0xFF, n = apdu[p + 1] & 0xFF, h = 2;
            if (n > 0x80) {
                h += n - 0x80;
                n = new java.math.BigInteger(1, Arrays.copyOfRange(apdu, p + 2, p + h)).intValue();
            }
            byte[] object = Arrays.copyOfRange(apdu, p, p + h + n);
            if (tag == 0x87) {
                do87 = object;
                encrypted = Arrays.copyOfRange(object, h + 1, h + n);
            }
            if (tag == 0x97) do97 = object;
            if (tag == 0x8E) cc = Arrays.copyOfRange(object, h, h + n);
            p += h + n;
        }
        ssc = increment(ssc);
        byte[] m = concat(pad(Arrays.copyOf(apdu, 4)), do87, do97);
        if (cc == null || !Arrays.equals(cc, mac(ksMac, concat(ssc, m)))) {
            ksEnc = ksMac = ssc = null;
            return sw(0x6988);
        }
        byte[] data = encrypted == null ? new byte[0] : unpad(tripleDes(Cipher.DECRYPT_MODE, ksEnc, encrypted));
        int le = do97.length == 0 ? 0 : (do97[2] & 0xFF) == 0 ? 256 : do97[2] & 0xFF;
        byte[] response = execute(apdu[1] & 0xFF, apdu[2] & 0xFF, apdu[3] & 0xFF, data, le);
        byte[] body = Arrays.copyOf(response, response.length - 2);
        byte[] status = Arrays.copyOfRange(response, response.length - 2, response.length);
        byte[] rDo87 = body.length == 0 ? new byte[0]
                : tlv(0x87, concat(new byte[]{1}, tripleDes(Cipher.ENCRYPT_MODE, ksEnc, pad(body))));
        byte[] do99 = concat(new byte[]{(byte) 0x99, 2}, status);
        ssc = increment(ssc);
        return concat(rDo87, do99, tlv(0x8E, mac(ksMac, concat(ssc, rDo87, do99))), status);
    }

    private byte[] execute(int ins, int p1, int p2, byte[] data, int le) {
        if (ins == 0xA4 && p1 == 0x02 && data.length == 2) {
            selected = files.get(((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
            return sw(selected == null ? 0x6A82 : 0x9000);
        } else if (ins == 0xB0 && (p1 & 0x80) == 0) {
            int offset = (p1 << 8) | p2;
            if (selected == null || offset > selected.length) {
                return sw(selected == null ? 0x6986 : 0x6B00);
            }
            int n = Math.min(le, selected.length - offset);
            return concat(Arrays.copyOfRange(selected, offset, offset + n), sw(n < le ? 0x6282 : 0x9000));
        }
        return sw(0x6D00);
    }

    /** DG2: 75 { 7F61 { 02 01 01, 7F60 { A1 {biometric header}, 5F2E {ISO/IEC 19794-5 face record} } } }. */
    private static byte[] faceDataGroup(byte[] face) throws Exception {
        boolean jpeg2000 = face[0] != (byte) 0xFF;
        ImageReader reader = jpeg2000 ? new J2KImageReaderSpi().createReaderInstance()
                : ImageIO.getImageReadersByFormatName("jpeg").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(face)));
        int width = reader.getWidth(0), height = reader.getHeight(0);
        int block = 20 + 12 + face.length;
        byte[] record = concat(new byte[]{'F', 'A', 'C', 0, '0', '1', '0', 0}, int32(14 + block), new byte[]{0, 1},
                int32(block), new byte[]{0, 0}, new byte[14],
                new byte[]{1, (byte) (jpeg2000 ? 1 : 0)}, new byte[]{(byte) (width >> 8), (byte) width, (byte) (height >> 8), (byte) height},
                new byte[]{1, 2, 0, 0, 0, 0}, face);
        byte[] header = concat(tlv(0x80, new byte[]{1, 1}), tlv(0x81, new byte[]{2}), tlv(0x87, new byte[]{1, 1}),
                tlv(0x88, new byte[]{0, 8}));
        byte[] bit = tlv(0x7F60, concat(tlv(0xA1, header), tlv(0x5F2E, record)));
        return tlv(0x75, tlv(0x7F61, concat(tlv(0x02, new byte[]{1}), bit)));
    }

    /** ICAO 9303-11 key derivation: SHA-1(seed || counter), first 16 bytes (parity bits unused). */
    public static byte[] deriveKey(byte[] seed, int counter) throws Exception {
        return Arrays.copyOf(sha1(concat(seed, int32(counter))), 16);
    }

    /** Two-key 3DES in CBC mode with a zero IV, as BAC and its secure messaging use. */
    public static byte[] tripleDes(int mode, byte[] key16, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(concat(key16, Arrays.copyOf(key16, 8)), "DESede"), new IvParameterSpec(new byte[8]));
        return cipher.doFinal(data);
    }

    /** ISO/IEC 9797-1 MAC algorithm 3 with DES, over data padded with method 2. */
    public static byte[] mac(byte[] key16, byte[] data) {
        ISO9797Alg3Mac mac = new ISO9797Alg3Mac(new DESEngine());
        mac.init(new KeyParameter(key16));
        byte[] padded = pad(data), out = new byte[8];
        mac.update(padded, 0, padded.length);
        mac.doFinal(out, 0);
        return out;
    }

    private static byte[] pad(byte[] data) {
        byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
        padded[data.length] = (byte) 0x80;
        return padded;
    }

    private static byte[] unpad(byte[] data) {
        int i = data.length - 1;
        while (data[i] == 0) i--;
        return Arrays.copyOf(data, i);
    }

    private static byte[] increment(byte[] counter) {
        byte[] next = counter.clone();
        for (int i = next.length - 1; i >= 0 && ++next[i] == 0; i--) ;
        return next;
    }

    /** BER-TLV with a one- or two-byte tag and a definite length. */
    public static byte[] tlv(int tag, byte[] value) {
        byte[] t = tag > 0xFF ? new byte[]{(byte) (tag >> 8), (byte) tag} : new byte[]{(byte) tag};
        int n = value.length;
        byte[] l = n < 0x80 ? new byte[]{(byte) n} : n < 0x100 ? new byte[]{(byte) 0x81, (byte) n}
                : new byte[]{(byte) 0x82, (byte) (n >> 8), (byte) n};
        return concat(t, l, value);
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] sha1(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    private byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
