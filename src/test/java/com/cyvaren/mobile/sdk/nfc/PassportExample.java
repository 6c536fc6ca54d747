/*
 * Runs one end-to-end read of a simulated chip under Robolectric. It turns NFC on for a test
 * activity, builds a CSCA, a master list and an SOD over the chip's DG1 and DG2, and derives the
 * BAC inputs from the MRZ. The Injector's reader reads the chip, and its data feeds
 * verifyDocumentSignerCertificate against the written master list. A second read with a wrong
 * birth date must end in KMC_NFC_EXCEPTION. Each asynchronous step reports into the result array,
 * which await polls while idling the main looper.
 */
package com.cyvaren.mobile.sdk.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * The library example: reads a simulated ePassport chip, made from the MRZ (-Dmrz, the lines
 * joined) and face picture (-Dface, a JFIF JPEG or a JPEG 2000 file), through the SDK's reader,
 * then verifies the SOD it read against a CSCA master list; a wrong date of birth fails BAC.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPassportIsoDep.class)
public class PassportExample {
    /**
     * Slot 0 holds what a callback delivers (tag data, or the verification Boolean) and slot 1 its
     * error; a callback fills them and await polls them, so a step must clear slot 0 before it
     * starts.
     */
    private final Object[] result = new Object[2];

    @Test
    public void readAndVerifyAPassport() throws Exception {
        String mrz = System.getProperty("mrz", PassportReadTest.TD3);
        byte[] face = Files.readAllBytes(new File(System.getProperty("face", "src/test/example/face.jpg")).toPath());

        // A phone with NFC on, and the app's context set as an app does
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);

        // The country's PKI: a CSCA, its document signer and a master list; the chip with its SOD
        PkiFixtures.Party csca = PkiFixtures.csca("CSCA");
        // The master list is signed by an RSA signer issued by the CSCA and lists that same CSCA,
        // so the SOD's document signer chains to an entry in it.
        File masterList = PkiFixtures.write(PkiFixtures.masterList(
                PkiFixtures.issue(csca, "Master List Signer", "RSA", false), csca.cert, csca.cert));
        PassportChip chip = new PassportChip(mrz, face);
        // The SOD hashes the chip's own DG1 and DG2 bytes, so its hashes match what the reader
        // takes from the chip.
        chip.sod(PkiFixtures.sod(PkiFixtures.issue(csca, "Document Signer", "EC", false),
                Map.of(1, chip.dataGroup(1), 2, chip.dataGroup(2))));

        // The BAC key data, as the app takes it from the MRZ it scanned
        int line = mrz.length() == 90 ? 30 : mrz.length() / 2;
        // In a TD1 the document number sits in the first line (characters 5 to 13), and birth and
        // expiry start at 30 and 38; in a TD3 all three follow the second line's start at offsets
        // 0, 13 and 21.
        String number = mrz.length() == 90 ? mrz.substring(5, 14) : mrz.substring(line, line + 9);
        String birth = mrz.substring(line + (mrz.length() == 90 ? 0 : 13)).substring(0, 6);
        String expiry = mrz.substring(line + (mrz.length() == 90 ? 8 : 21)).substring(0, 6);

        INFCTagReader reader = Injector.getInjector(activity).getNFCTagReader();
        read(reader, activity, chip, number, birth, expiry);
        // The read must succeed before its data is used, and result[1] then stays null for the
        // verification step.
        assertEquals(null, result[1]);
        ITagData data = (ITagData) result[0];
        IMRZResult fields = data.getMRZInformation();
        System.out.println("Document " + fields.getDocumentCode() + " " + fields.getDocumentNumber()
                + " of " + fields.getIssuingStateCode() + ": " + fields.getSurname() + ", " + fields.getGivenNames()
                + "; nationality " + fields.getNationalityCode() + ", sex " + fields.getGender()
                + ", born " + fields.getDateOfBirth() + ", expires " + fields.getDateOfExpiry());
        System.out.println("Face: " + data.getFaceImage().getImageBitmapWidth() + " x "
                + data.getFaceImage().getImageBitmapHeight() + " pixels");

        // Clearing slot 0 keeps await from returning at once on the tag data still held there.
        result[0] = null;
        reader.verifyDocumentSignerCertificate(data.getDocumentSecurityObject(), masterList.getPath(),
                (ok, e) -> {
                    result[0] = ok;
                    result[1] = e;
                });
        await();
        System.out.println("SOD verified against the master list: " + result[0] + (result[1] == null ? "" : " " + result[1]));
        assertEquals(Boolean.TRUE, result[0]);

        // Same chip and expiry but birth 010101: the BAC key no longer matches, so the reader
        // reports an error instead of data.
        read(reader, activity, chip, number, "010101", expiry);
        System.out.println("With a wrong date of birth: " + result[1] + " (" + ((Exception) result[1]).getCause().getMessage() + ")");
        assertEquals(ErrorInfo.KMC_NFC_EXCEPTION, ((KmcRuntimeException) result[1]).getErrorInfo());
    }

    /**
     * Starts a read, hands the chip's tag to the reader through the shadow adapter and waits for
     * the completion callback; the detection callback only prints.
     */
    private void read(INFCTagReader reader, Activity activity, PassportChip chip, String number, String birth,
                      String expiry) throws InterruptedException {
        result[0] = result[1] = null;
        reader.readTag(new NFCTagParameters(number, birth, expiry, () -> System.out.println("Chip found, reading"),
                (data, error) -> {
                    result[0] = data;
                    result[1] = error;
                }), activity);
        // Dispatched after readTag so the reader is already waiting for a tag.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(chip.tag());
        await();
    }

    private void await() throws InterruptedException {
        // Up to 6000 rounds of 5 ms, about 30 seconds; idling the main looper runs the callbacks
        // the reader posts there.
        for (int i = 0; i < 6000 && result[0] == null && result[1] == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result[0] != null || result[1] != null);
    }
}
