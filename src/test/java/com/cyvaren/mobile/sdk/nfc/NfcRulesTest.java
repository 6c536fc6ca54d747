/*
 * Checks the pieces under the passport read: BAC key derivation and mutual authentication against
 * a simulated chip, protecting and unprotecting APDUs with session keys and the send sequence
 * counter, the ASN.1 length, ISO 9797 padding and counter helpers, and the status word check. The
 * chips are ApduExecutor or CardSession implementations that answer from the test, so no tag is
 * needed.
 */
package com.cyvaren.mobile.sdk.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvaren.kmc.ken.engines.data.NFCTagParameters;
import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk.nfc.chip.PassportChip;
import com.cyvaren.mobile.sdk.nfcapi.CardSession;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

/** The rules under the passport read, checked against ICAO 9303-11 appendix D's worked example. */
@RunWith(RobolectricTestRunner.class)
public class NfcRulesTest {
    private static final String KS_ENC = "979EC13B1CBFE9DCD01AB0FED307EAE5";
    private static final String KS_MAC = "F1CB1F1FB5ADF208806B89DC579DC1F8";

    private static byte[] hex(String s) {
        try {
            return Hex.decodeHex(s);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * 3DES through the chip class's own helper, in encrypt or decrypt mode.
     */
    private static byte[] des(int mode, String key, byte[] data) {
        try {
            return PassportChip.tripleDes(mode, hex(key), data);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static SecureMessenger messenger(String ssc) {
        SecureMessenger messenger = SessionFactory.create(
                () -> DesCipherProvider.create(AsnLengthCodecProvider.getInstance()).newCipher(),
                () -> new AsnLengthCodec()).buildSession();
        // The encryption key is given in 24-byte form, KS_ENC followed by its own first 8 bytes;
        // the MAC key stays 16 bytes and the counter is the test's starting SSC.
        messenger.setKeys(hex(KS_ENC + KS_ENC.substring(0, 16)), hex(KS_MAC), hex(ssc));
        return messenger;
    }

    @Test
    public void bacDerivesTheWorkedExampleKeysAndRefusesAReplayedReply() {
        // kEnc and kMac are the keys the reader must derive from the MRZ fields set in
        // authenticate(); RND.ICC and the key seed come from the example.
        String kEnc = "AB94FDECF2674FDFB9B391F85D7F76F2", kMac = "7962D9ECE03D1ACD4C76089DCE131543";
        byte[] rndIcc = hex("4608F91988702212"), kSeed = hex("0036D272F5C350ACAC50C3F572D23600");
        // One-element arrays carry RND.IFD and the chip's reply out of the anonymous class, for
        // the later asserts and the replay.
        byte[][] rndIfd = new byte[1][], reply = new byte[1][];
        ApduExecutor card = new ApduExecutor() {
            @Override
            public ApduResponse getChallenge() {
                return new ApduResponse(ArrayUtils.addAll(rndIcc, (byte) 0x90, (byte) 0));
            }

            @Override
            public ApduResponse transmit(ApduCommand command, String description) {
                // The chip's side: the MAC and RND.ICC prove the reader's Kenc and Kmac; K.ICC is
                // chosen so that K.IFD xor K.ICC is the example's key seed.
                byte[] eIfd = Arrays.copyOf(command.getData(), 32);
                // The command data is E.IFD, 32 bytes, then its 8-byte MAC; a reader with the
                // wrong Kmac fails here.
                assertArrayEquals(PassportChip.mac(hex(kMac), eIfd), Arrays.copyOfRange(command.getData(), 32, 40));
                // Decrypting gives RND.IFD, RND.ICC and K.IFD at bytes 0..7, 8..15 and 16..31.
                byte[] s = des(Cipher.DECRYPT_MODE, kEnc, eIfd);
                assertArrayEquals(rndIcc, Arrays.copyOfRange(s, 8, 16));
                rndIfd[0] = Arrays.copyOf(s, 8);
                byte[] kIcc = new byte[16];
                for (int i = 0; i < 16; i++) kIcc[i] = (byte) (s[16 + i] ^ kSeed[i]);
                // The reply is E.ICC over RND.ICC, RND.IFD and K.ICC, then its MAC and status
                // 9000.
                byte[] eIcc = des(Cipher.ENCRYPT_MODE, kEnc, ArrayUtils.addAll(ArrayUtils.addAll(rndIcc, rndIfd[0]), kIcc));
                reply[0] = ArrayUtils.addAll(ArrayUtils.addAll(eIcc, PassportChip.mac(hex(kMac), eIcc)), (byte) 0x90, (byte) 0);
                return new ApduResponse(reply[0]);
            }
        };
        List<byte[]> keys = authenticate(card);

        // The first key comes back in the same 24-byte form that messenger() builds by hand.
        assertEquals(KS_ENC + KS_ENC.substring(0, 16), Hex.encodeHexString(keys.get(0), false));
        assertEquals(KS_MAC, Hex.encodeHexString(keys.get(1), false));
        // The counter is the last 4 bytes of RND.ICC then the last 4 of RND.IFD; RND.IFD is
        // random, so its half is read back from the chip side.
        assertEquals("88702212" + Hex.encodeHexString(Arrays.copyOfRange(rndIfd[0], 4, 8), false),
                Hex.encodeHexString(keys.get(2), false));

        // The same reply again, to a session that sent another RND.IFD: its MAC is right, its echo is not
        try {
            // authenticate wraps the failure in KmcRuntimeException, and its cause's message names
            // RND.IFD.
            authenticate(new ApduExecutor() {
                @Override
                public ApduResponse getChallenge() {
                    return new ApduResponse(ArrayUtils.addAll(rndIcc, (byte) 0x90, (byte) 0));
                }

                @Override
                public ApduResponse transmit(ApduCommand command, String description) {
                    return new ApduResponse(reply[0]);
                }
            });
            fail();
        } catch (KmcRuntimeException e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("RND.IFD"));
        }
    }

    private static List<byte[]> authenticate(ApduExecutor card) {
        BacAuthenticator bac = BacAuthenticatorProvider.create(() -> card,
                () -> DesCipherProvider.create(AsnLengthCodecProvider.getInstance()).newCipher()).newAuthenticator();
        bac.setParameters(new NFCTagParameters("L898902C<", "690806", "940623", null, null));
        return bac.authenticate();
    }

    @Test
    public void secureMessagingMatchesTheWorkedExampleAndRejectsABadMac() {
        // The counter goes up once for each protected command and each answer, so the four steps
        // below use ...C227, ...C228, ...C229 and ...C22A.
        SecureMessenger messenger = messenger("887022120C06C226");
        // SELECT (INS A4) of a two-byte file identifier, expected byte for byte in protected form.
        ApduCommand select = new ApduCommand((byte) 0, (byte) 0xA4, (byte) 2, (byte) 0x0C, (byte) 2, hex("011E"), (byte) 0, false);
        assertEquals("0CA4020C158709016375432908C044F68E08BF8B92D635FF24F800",
                Hex.encodeHexString(messenger.protect(select).toBytes(), false));
        // The answer holds only a MACed status object; once its MAC checks out, unprotect returns
        // just the status.
        assertEquals("9000", Hex.encodeHexString(messenger.unprotect(
                new ApduResponse(hex("990290008E08FA855A5D4C50A8ED9000"))).getBytes()));
        ApduCommand read = new ApduCommand((byte) 0, (byte) 0xB0, (byte) 0, (byte) 0, (byte) 0, null, (byte) 4, true);
        assertEquals("0CB000000D9701048E08ED6705417E96BA5500",
                Hex.encodeHexString(messenger.protect(read).toBytes(), false));
        // The data object is decrypted and its padding removed, giving 4 data bytes followed by
        // status 9000.
        assertEquals("60145F019000", Hex.encodeHexString(messenger.unprotect(
                new ApduResponse(hex("8709019FF0EC34F9922651990290008E08AD55CC17140B2DED9000"))).getBytes(), false));

        // The same answer with one MAC byte changed, and an error status passed on as it is
        SecureMessenger other = messenger("887022120C06C228");
        // From ...C228, protect reaches ...C229 and unprotect ...C22A, the counter the example's
        // answer was MACed with, so only the changed MAC byte makes it fail.
        other.protect(read);
        try {
            other.unprotect(new ApduResponse(hex("8709019FF0EC34F9922651990290008E08AD55CC17140B2DEE9000")));
            fail();
        } catch (KmcRuntimeException e) {
            assertEquals(ErrorInfo.KMC_NFC_EXCEPTION, e.getErrorInfo());
        }
        // An unprotected error status carries no MAC to check and comes back unchanged.
        assertEquals("6a82", Hex.encodeHexString(other.unprotect(new ApduResponse(hex("6A82"))).getBytes()));

        // A protected warning (end of file on the last chunk) is checked and unwrapped too
        SecureMessenger last = messenger("887022120C06C22A");
        last.protect(read);
        // Builds the answer by hand: padded data encrypted in object 87 after the padding
        // indicator 01, status 6282 in object 99, and a MAC over counter ...C22C and both objects.
        byte[] do87 = PassportChip.tlv(0x87, ArrayUtils.addAll(new byte[]{1}, des(Cipher.ENCRYPT_MODE, KS_ENC, hex("60145F8000000000"))));
        byte[] objects = ArrayUtils.addAll(do87, hex("99026282"));
        byte[] cc = PassportChip.mac(hex(KS_MAC), ArrayUtils.addAll(hex("887022120C06C22C"), objects));
        // The data and the protected warning status both come back, the status after the data.
        assertEquals("60145f6282", Hex.encodeHexString(last.unprotect(new ApduResponse(
                ArrayUtils.addAll(ArrayUtils.addAll(objects, PassportChip.tlv(0x8E, cc)), hex("6282")))).getBytes()));
    }

    @Test
    public void asnLengthsPaddingAndCounter() {
        AsnLengthCodec codec = new AsnLengthCodec();
        // Lengths up to 127 take one byte, 128 to 255 take 81 plus one byte, 256 and up take 82
        // plus two bytes.
        assertEquals("7f", Hex.encodeHexString(codec.encodeLength(new byte[127])));
        assertEquals("8180", Hex.encodeHexString(codec.encodeLength(new byte[128])));
        assertEquals("820100", Hex.encodeHexString(codec.encodeLength(new byte[256])));
        // decodeLength returns the value and the count of bytes it used: 82 01 2C is 300 in 3
        // bytes, and the trailing byte is not read.
        assertEquals(Integer.valueOf(300), codec.decodeLength(hex("82012C00")).first);
        assertEquals(Integer.valueOf(3), codec.decodeLength(hex("82012C00")).second);
        assertEquals(Integer.valueOf(0x80), codec.decodeLength(hex("8180")).first);
        // The two bytes are read unsigned, so FFFF is 65535, not -1.
        assertEquals(65535, codec.decodeTwoByteLength(hex("FFFF")));
        try {
            // 0x10000 needs more than two length bytes, which the codec refuses.
            codec.encodeLength(new byte[0x10000]);
            fail();
        } catch (KmcRuntimeException expected) {
        }
        // 80 then zeros up to the next 64-bit boundary: 3 data bytes become 8.
        assertEquals("0102038000000000", Hex.encodeHexString(codec.padIso9797(hex("010203"), 0, 3, 64)));
        // A full block still gets a whole padding block, so 8 bytes become 16.
        assertEquals(16, codec.padIso9797(new byte[8], 0, 8, 64).length);
        assertEquals("010203", Hex.encodeHexString(codec.removePadding(hex("0102038000000000"))));
        // The send sequence counter keeps its 8 bytes, leading zeros included
        assertEquals("00000000000001ff", Hex.encodeHexString(codec.incrementNumber(hex("00000000000001FE"))));
        assertEquals("887022120c06c227", Hex.encodeHexString(codec.incrementNumber(hex("887022120C06C226"))));
    }

    @Test
    public void onlyStatus9000Passes() {
        // messages holds the text each error's cause must start with, null meaning the answer
        // passes.
        String[] answers = {"9000", "6A82", "6C10", "6A99", "6282"};
        String[] messages = {null, "File not found", "Wrong length Le", "Unknown error - 0x6A - 0x99", "End of file"};
        for (int i = 0; i < answers.length; i++) {
            byte[] answer = hex(answers[i]);
            // A dynamic proxy whose every method returns the fixed answer, so the executor
            // receives just the status word.
            ApduExecutor executor = ApduExecutorFactory.create(() -> messenger("0000000000000000"), () -> (CardSession) Proxy.newProxyInstance(
                    CardSession.class.getClassLoader(), new Class<?>[]{CardSession.class}, (p, m, a) -> new ApduResponse(answer))).get();
            // With null keys the answers come back unwrapped, as the 9000 case shows.
            executor.secureMessaging.setKeys(null, null, null);
            try {
                // Only 9000 returns; the 6282 warning is refused like the errors, and an unlisted
                // code such as 6A99 gets a generic message naming both bytes.
                assertEquals(answers[i], Hex.encodeHexString(executor.getChallenge().getBytes(), false));
                assertEquals(null, messages[i]);
            } catch (KmcRuntimeException e) {
                assertEquals(ErrorInfo.KMC_NFC_EXCEPTION, e.getErrorInfo());
                assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith(messages[i]));
            }
        }
    }
}
