/*
 * Tests the NFC tag reader's document signer check with a test PKI built once per class: a CSCA, a
 * master list signer it issues and a master list file. Each test issues document signers, builds
 * an EF.SOD over two data groups and calls verify(), which polls the main looper until the
 * callback gives the Boolean result or the error. Signers with three key types pass; a changed
 * data group hash, a signer from another CSCA, a list whose signer chain is wrong and an expired
 * signer fail with their codes, as does a missing list file.
 */
package com.cyvaren.mobile.sdk.nfc;

import static com.cyvaren.kmc.kut.utilities.error.ErrorInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvaren.kmc.ken.engines.INFCTagReader;
import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk._internal.dagger.Injector;

import java.io.File;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** verifyDocumentSignerCertificate: an EF.SOD checked against a CSCA master list. */
@RunWith(RobolectricTestRunner.class)
public class DocumentSignerTest {

    /**
     * Data group number to content, kept sorted by number; the contents are test bytes only.
     */
    private static final Map<Integer, byte[]> DATA_GROUPS = new TreeMap<>();
    private static PkiFixtures.Party csca;
    private static PkiFixtures.Party listSigner;
    private static String masterList;

    @BeforeClass
    public static void makePki() throws Exception {
        DATA_GROUPS.put(1, "P<UTOERIKSSON<<ANNA<MARIA".getBytes());
        DATA_GROUPS.put(2, new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        csca = PkiFixtures.csca("CSCA");
        listSigner = PkiFixtures.issue(csca, "Master list signer", "RSA", false);
        // Compared with the unchained list below, the first certificate is the one the list
        // signer's chain is checked against, here its real issuer.
        masterList = PkiFixtures.write(PkiFixtures.masterList(listSigner, csca.cert, csca.cert)).getPath();
    }

    /** Runs the check and waits for the completion, which must come on the main thread. */
    private static Object verify(byte[] sod, String masterListFile) throws Exception {
        INFCTagReader reader = Injector.getInjector(RuntimeEnvironment.getApplication()).getNFCTagReader();
        Object[] outcome = new Object[1];
        // Whichever of error and result is non-null is kept, the error first.
        reader.verifyDocumentSignerCertificate(sod, masterListFile, (result, error) -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            outcome[0] = error != null ? error : result;
        });
        // Up to 2000 passes of 10 ms, about 20 s, idling the main looper each time so the posted
        // callback can run; null is returned on timeout.
        for (int i = 0; i < 2000 && outcome[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome[0];
    }

    private static ErrorInfo error(Object outcome) {
        // An outcome that is not the expected exception fails with the outcome shown as the
        // message.
        assertTrue(String.valueOf(outcome), outcome instanceof KmcRuntimeException);
        return ((KmcRuntimeException) outcome).getErrorInfo();
    }

    @Test
    public void sodsOfRsaRsaPssAndEcdsaSignersFromTheListedCscaAreTrusted() throws Exception {
        // Each key type signs its own SOD; the algorithm name is the assertion message, so a
        // failure names its case.
        for (String keyAlgorithm : new String[]{"RSA", "RSASSA-PSS", "EC"}) {
            PkiFixtures.Party signer = PkiFixtures.issue(csca, "Document signer", keyAlgorithm, false);
            assertEquals(keyAlgorithm, Boolean.TRUE, verify(PkiFixtures.sod(signer, DATA_GROUPS), masterList));
        }
    }

    @Test
    public void changedContentForeignSignerAndBrokenListFailValidation() throws Exception {
        byte[] sod = PkiFixtures.sod(PkiFixtures.issue(csca, "Document signer", "EC", false), DATA_GROUPS);
        // DG1's SHA-256 hash is found in the SOD by its first three bytes, and the lowest bit of
        // its fourth is flipped, so the signed content no longer matches its signature.
        byte[] dg1Hash = MessageDigest.getInstance("SHA-256").digest(DATA_GROUPS.get(1));
        for (int i = 0; i < sod.length; i++) {
            if (sod[i] == dg1Hash[0] && sod[i + 1] == dg1Hash[1] && sod[i + 2] == dg1Hash[2]) {
                sod[i + 3] ^= 1;
                break;
            }
        }
        assertEquals(KMC_NFC_CERTIFICATE_VALIDATION_FAILED, error(verify(sod, masterList)));

        PkiFixtures.Party otherCsca = PkiFixtures.csca("Other CSCA");
        // A signer from a CSCA that is not on the list.
        PkiFixtures.Party foreign = PkiFixtures.issue(otherCsca, "Document signer", "RSA", false);
        assertEquals(KMC_NFC_CERTIFICATE_VALIDATION_FAILED,
                error(verify(PkiFixtures.sod(foreign, DATA_GROUPS), masterList)));

        // The list signer's own chain is checked: here it names a CSCA that did not issue it.
        File unchained = PkiFixtures.write(PkiFixtures.masterList(listSigner, otherCsca.cert, csca.cert));
        PkiFixtures.Party signer = PkiFixtures.issue(csca, "Document signer", "RSA", false);
        assertEquals(KMC_NFC_CERTIFICATE_VALIDATION_FAILED,
                error(verify(PkiFixtures.sod(signer, DATA_GROUPS), unchained.getPath())));
    }

    @Test
    public void expiredSignerAndMissingListReportTheirErrors() throws Exception {
        // true asks for an already expired signer, which gets its own error rather than the
        // general validation failure.
        PkiFixtures.Party expired = PkiFixtures.issue(csca, "Document signer", "RSA", true);
        assertEquals(KMC_NFC_CERTIFICATE_EXPIRED, error(verify(PkiFixtures.sod(expired, DATA_GROUPS), masterList)));

        PkiFixtures.Party signer = PkiFixtures.issue(csca, "Document signer", "EC", false);
        // A path that does not exist gives the missing-list error.
        assertEquals(KMC_NFC_MASTERLIST_NOT_EXIST,
                error(verify(PkiFixtures.sod(signer, DATA_GROUPS), masterList + ".missing")));
    }
}
