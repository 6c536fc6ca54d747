/*
 * Drives the SDK's NFC reader against simulated chips, as an app does. setUp enables NFC for a
 * Robolectric activity. read then starts readTag, dispatches a tag through the shadow adapter and
 * idles the main looper until the completion callback sets done. The callbacks leave the outcome
 * in data, error and detected, which each test checks: MRZ fields, face size, SOD bytes,
 * reader-mode state, or the ErrorInfo of a failure. Chips are PassportChip instances built from
 * the MRZ constants and an image made by face.
 */
package com.cyvaren.mobile.sdk.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import com.cyvaren.kmc.ken.engines.INFCTagReader;
import com.cyvaren.kmc.ken.engines.data.IMRZResult;
import com.cyvaren.kmc.ken.engines.data.ITagData;
import com.cyvaren.kmc.ken.engines.data.NFCTagParameters;
import com.cyvaren.kmc.kut.utilities.AppContextProvider;
import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk._internal.dagger.Injector;
import com.cyvaren.mobile.sdk.nfc.chip.PassportChip;
import com.cyvaren.mobile.sdk.nfc.chip.ShadowPassportIsoDep;
import com.github.jaiimageio.jpeg2000.impl.J2KImageWriterSpi;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Reads simulated chips through the Injector's reader, as an app does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPassportIsoDep.class)
public class PassportReadTest {
    /**
     * Two-line passport MRZ of 88 characters (two lines of 44); its second line yields the BAC
     * inputs L898902C<, 690806 and 940623 used below.
     */
    static final String TD3 = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<L898902C<3UTO6908061F9406236ZE184226B<<<<<14";
    /**
     * Three-line ID card MRZ of 90 characters (three lines of 30), with document number D23145890,
     * birth 740812 and expiry 120415.
     */
    static final String TD1 = "I<UTOD231458907<<<<<<<<<<<<<<<7408122F1204159UTO<<<<<<<<<<<6ERIKSSON<<ANNA<MARIA<<<<<<<<<<";
    /**
     * Fixed SOD bytes put on the chip; readsAPassportEndToEnd expects the reader to hand them back
     * unchanged.
     */
    static final byte[] SOD = {0x77, 0x02, 0x30, 0x00};

    private Activity activity;
    private ITagData data;
    private Exception error;
    /**
     * detected is set only by the detection callback and is never reset within a test; done is
     * cleared at the start of each read and set by the completion callback.
     */
    private boolean detected, done;

    @Before
    public void setUp() {
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
    }

    /**
     * Draws a 40 x 50 image with a filled oval and encodes it as JPEG by ImageIO's first JPEG
     * writer, or as JPEG 2000 by the jai-imageio writer; the tests check the decoded face against
     * these sizes.
     */
    static byte[] face(boolean jpeg2000) throws Exception {
        BufferedImage image = new BufferedImage(40, 50, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillOval(5, 5, 30, 40);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageWriter writer = jpeg2000 ? new J2KImageWriterSpi().createWriterInstance()
                : ImageIO.getImageWritersByFormatName("jpeg").next();
        // Closing the stream before toByteArray makes sure the writer's buffered output has
        // reached out.
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(image);
        }
        return out.toByteArray();
    }

    private void read(Tag tag, String number, String birth, String expiry) throws InterruptedException {
        read(Injector.getInjector(activity).getNFCTagReader(), tag, number, birth, expiry);
    }

    /**
     * Takes the reader as a parameter so one test can read twice with the same instance.
     */
    private void read(INFCTagReader reader, Tag tag, String number, String birth, String expiry) throws InterruptedException {
        // Reset so the wait ends on this read's callback; data and error are overwritten only when
        // that callback runs.
        done = false;
        reader.readTag(new NFCTagParameters(number, birth, expiry,
                () -> detected = true, (d, e) -> {
                    data = d;
                    error = e;
                    done = true;
                }), activity);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        // A null tag skips the dispatch, for cases the reader must report without any tag.
        if (tag != null && adapter != null) {
            shadowOf(adapter).dispatchTagDiscovered(tag);
        }
        for (int i = 0; i < 6000 && !done; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done);
    }

    @Test
    public void readsAPassportEndToEnd() throws Exception {
        // The document number keeps its filler character, as it stands in the MRZ.
        read(new PassportChip(TD3, face(false)).sod(SOD).tag(), "L898902C<", "690806", "940623");

        assertNull(error);
        assertTrue(detected);
        IMRZResult mrz = data.getMRZInformation();
        // Filler between given names reads back as a space, the personal number is ZE184226B, and
        // getMRZ returns the whole TD3 string.
        assertEquals("L898902C|ERIKSSON|ANNA MARIA|UTO|UTO|690806|940623|F|P|ZE184226B|" + TD3,
                String.join("|", mrz.getDocumentNumber(), mrz.getSurname(), mrz.getGivenNames(),
                        mrz.getIssuingStateCode(), mrz.getNationalityCode(), mrz.getDateOfBirth(), mrz.getDateOfExpiry(),
                        mrz.getGender(), mrz.getDocumentCode(), mrz.getPersonalNumber(), mrz.getMRZ()));
        assertEquals(40, data.getFaceImage().getImageBitmapWidth());
        assertEquals(50, data.getFaceImage().getImageBitmapHeight());
        assertArrayEquals(SOD, data.getDocumentSecurityObject());
        // Once the read has finished, the adapter is no longer in reader mode.
        assertTrue(!shadowOf(NfcAdapter.getDefaultAdapter(activity)).isInReaderMode());
    }

    @Test
    public void readsAJpeg2000Face() throws Exception {
        read(new PassportChip(TD3, face(true)).sod(SOD).tag(), "L898902C<", "690806", "940623");

        assertNull(error);
        assertEquals(40, data.getFaceImage().getImageBitmapWidth());
        assertEquals(50, data.getFaceImage().getImageBitmapHeight());
    }

    @Test
    public void readsAnIdCardWithItsOwnLayout() throws Exception {
        read(new PassportChip(TD1, face(false)).sod(SOD).tag(), "D23145890", "740812", "120415");

        IMRZResult mrz = data.getMRZInformation();
        assertEquals("D23145890|ERIKSSON|ANNA MARIA|UTO|UTO|740812|120415|F|I",
                String.join("|", mrz.getDocumentNumber(), mrz.getSurname(), mrz.getGivenNames(),
                        mrz.getIssuingStateCode(), mrz.getNationalityCode(), mrz.getDateOfBirth(), mrz.getDateOfExpiry(),
                        mrz.getGender(), mrz.getDocumentCode()));
    }

    @Test
    public void readsAHolderWithoutGivenNamesAndAJpegWithoutJfifHeader() throws Exception {
        byte[] jfif = face(false);
        // A JPEG starts with the 2-byte SOI marker. Bytes 4 and 5 are the big-endian length of the
        // APP0 segment that follows, counting its own two bytes but not its 2-byte marker, so app0
        // is the whole segment: a length of 16 gives 18, and the copy resumes at byte 20.
        int app0 = 2 + (((jfif[4] & 0xFF) << 8) | (jfif[5] & 0xFF));
        byte[] plain = ArrayUtils.addAll(Arrays.copyOf(jfif, 2), Arrays.copyOfRange(jfif, 2 + app0, jfif.length));
        // The replacement is also 20 characters, so the MRZ keeps its 88 characters; with no given
        // names the getter yields an empty string.
        read(new PassportChip(TD3.replace("ERIKSSON<<ANNA<MARIA", "ANDERSSON<<<<<<<<<<<"), plain).sod(SOD).tag(), "L898902C<", "690806", "940623");

        assertNull(error);
        assertEquals("ANDERSSON|", data.getMRZInformation().getSurname() + "|" + data.getMRZInformation().getGivenNames());
        assertEquals(40, data.getFaceImage().getImageBitmapWidth());
    }

    @Test
    public void aReaderReadsTheNextTagAfterTheFirstHasLeftTheField() throws Exception {
        INFCTagReader reader = Injector.getInjector(activity).getNFCTagReader();
        PassportChip chip = new PassportChip(TD3, face(false)).sod(SOD);
        Tag first = chip.tag();
        read(reader, first, "L898902C<", "690806", "940623");
        assertNull(error);
        // Takes the first tag out of the field before the second one is dispatched to the same
        // reader.
        PassportChip.leave(first);

        // Cleared so the surname check can only pass on the second read's data.
        data = null;
        read(reader, chip.tag(), "L898902C<", "690806", "940623");
        assertNull(error);
        assertEquals("ERIKSSON", data.getMRZInformation().getSurname());
    }

    @Test
    public void aWrongKeyEndsInTheAuthenticationError() throws Exception {
        // Birth date one day off, so the key derived from it no longer matches the chip's.
        read(new PassportChip(TD3, face(false)).sod(SOD).tag(), "L898902C<", "690807", "940623");

        assertNull(data);
        assertEquals(ErrorInfo.KMC_NFC_EXCEPTION, ((KmcRuntimeException) error).getErrorInfo());
        assertTrue(error.getCause().getMessage().startsWith("Authentication Exception"));
    }

    @Test
    public void nfcOffNoNfcAndATagWithoutIsoDepAreReported() throws Exception {
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(false);
        read(null, "L898902C<", "690806", "940623");
        assertEquals(ErrorInfo.KMC_NFC_NOT_ENABLED, ((KmcRuntimeException) error).getErrorInfo());

        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        // A tag offering only NFC-A, without IsoDep, is refused before the detection callback
        // runs, so detected stays false.
        read(Tag.createMockTag(new byte[]{1}, new int[]{TagTechnology.NFC_A}, new Bundle[]{new Bundle()}, 1L),
                "L898902C<", "690806", "940623");
        assertEquals(ErrorInfo.KMC_NFC_NO_TAG_SUPPORTED, ((KmcRuntimeException) error).getErrorInfo());
        assertTrue(!detected);

        // Done last, after the cases that need NFC hardware.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        read(null, "L898902C<", "690806", "940623");
        assertEquals(ErrorInfo.KMC_NFC_NOT_SUPPORTED, ((KmcRuntimeException) error).getErrorInfo());
    }
}
