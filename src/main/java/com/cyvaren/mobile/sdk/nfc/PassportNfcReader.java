/*
 * Reads an electronic passport over NFC and checks its document signer certificate against a
 * master list file. readTag turns on Android reader mode and waits for an IsoDep tag. On a
 * background thread it then connects, selects the passport application, authenticates, installs
 * the three session keys, reads three files and returns their parsed contents, with listeners
 * called back on the UI thread. verifyDocumentSignerCertificate runs a bolts task chain:
 * MasterListLoader extracts certificates from the file, SignatureChecker verifies the signature
 * held in the security object bytes, and ChainVerifier builds and checks a PKIX path from the
 * signer certificate to one of those certificates. collectObjects, verifyChain and rethrow are
 * static helpers shared by these stages.
 */
package com.cyvaren.mobile.sdk.nfc;

import static com.cyvaren.kmc.kut.utilities.error.ErrorInfo.KMC_NFC_CERTIFICATE_EXPIRED;
import static com.cyvaren.kmc.kut.utilities.error.ErrorInfo.KMC_NFC_CERTIFICATE_VALIDATION_FAILED;
import static com.cyvaren.kmc.kut.utilities.error.ErrorInfo.KMC_NFC_EXCEPTION;
import static com.cyvaren.kmc.kut.utilities.error.ErrorInfo.KMC_NFC_MASTERLIST_NOT_EXIST;
import static com.cyvaren.kmc.kut.utilities.error.ErrorInfo.KMC_NFC_NOT_ENABLED;
import static com.cyvaren.kmc.kut.utilities.error.ErrorInfo.KMC_NFC_NOT_SUPPORTED;
import static com.cyvaren.kmc.kut.utilities.error.ErrorInfo.KMC_NFC_NO_TAG_SUPPORTED;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Pair;

import com.cyvaren.kmc.ken.engines.INFCTagReader;
import com.cyvaren.kmc.ken.engines.data.IMRZResult;
import com.cyvaren.kmc.ken.engines.data.ITagData;
import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.kmc.ken.engines.data.NFCTagParameters;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk._internal.KmcLogger;
import com.cyvaren.mobile.sdk.extract.id.ICompletionListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertSelector;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERTaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.X509CertificateObject;

public class PassportNfcReader implements INFCTagReader {

    private static final String TAG = "c";

    /**
     * Polls for NFC-A and NFC-B tags and skips the platform's NDEF check, so the tag reaches the
     * callback without NDEF probing.
     */
    private static final int READER_MODE_FLAGS =
            NfcAdapter.FLAG_READER_NFC_A |
            NfcAdapter.FLAG_READER_NFC_B |
            NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;

    /**
     * Accepts any X509Certificate and rejects every other Certificate type; MasterListLoader uses
     * it to filter the certificates pulled from the master list content.
     */
    private static final CertSelector MASTER_CERT_SELECTOR = new X509CertSelector() {
        @Override
        public boolean match(Certificate cert) {
            if (!(cert instanceof X509Certificate)) {
                return false;
            }

            return true;
        }
    };

    /**
     * The five collaborators below are injected (see PassportNfcReaderFactory) and must all be set
     * before readTag. readPassport drives them in a fixed order: the session gets the IsoDep and
     * connects, the command sender selects the application, the authenticator yields keys, the
     * CardReader takes them and the SecureChannel reads files.
     */
    com.cyvaren.mobile.sdk.nfcapi.CardSession connection;

    com.cyvaren.mobile.sdk.nfcapi.ApduCommandSender apduSender;

    com.cyvaren.mobile.sdk.nfcapi.Authenticator authenticator;

    com.cyvaren.mobile.sdk.nfcapi.CardReader secureMessaging;

    com.cyvaren.mobile.sdk.nfcapi.SecureChannel fileReader;

    /**
     * Runs synchronously and blocks on card I/O, which is why startReading calls it on the
     * background executor.
     */
    private ITagData readPassport(Tag tag, NFCTagParameters params) {
        final IsoDep isodep = IsoDep.get(tag);

        // A tag without IsoDep cannot carry the APDU exchange, so this fails before the session is
        // touched.
        if (isodep == null) {
            throw new KmcRuntimeException(KMC_NFC_NO_TAG_SUPPORTED);
        }

        try {
            KmcLogger.debug(TAG, "Electronic Passport");

            connection.setIsoDep(isodep);
            connection.ensureConnected();
            selectPassportApplication();

            authenticator.setParameters(params);

            // authenticate must return at least three entries; with fewer, get throws
            // IndexOutOfBoundsException, which the generic catch turns into KMC_NFC_EXCEPTION.
            List<byte[]> keys = authenticator.authenticate();
            secureMessaging.setKeys(keys.get(0), keys.get(1), keys.get(2));

            byte[] sodBytes, dg1Bytes, faceBytes;
            // The first file is kept as raw bytes and returned as the document security object;
            // the second and third are parsed into MRZ data and a face image. A read or parse
            // failure in any of them aborts the whole read.
            sodBytes = fileReader.readFile(new byte[]{1, 29});
            dg1Bytes = fileReader.readFile(new byte[]{1, 1});
            MrzDataGroup mrz = new MrzDataGroup(dg1Bytes);
            faceBytes = fileReader.readFile(new byte[]{1, 2});
            FaceImageDataGroup faceImage = new FaceImageDataGroup(faceBytes);

            return new PassportTagData(mrz.toMrzResult(), faceImage.getFaceImage(), sodBytes);
        }catch(KmcRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KmcRuntimeException(KMC_NFC_EXCEPTION, e);
        } finally {
            // Runs on success and failure alike, so the session keys are not held past this read
            // and the session is released.
            secureMessaging.setKeys(null, null, null);
            connection.close();
        }
    }

    /**
     * Returns a task that fails at once if the device has no NFC adapter or it is switched off;
     * otherwise the task completes when the reader-mode callback reports a tag.
     */
    private final bolts.Task<Tag> enableTagDiscovery(final Activity activity) {
        final bolts.TaskCompletionSource<Tag> source = new bolts.TaskCompletionSource<>();
        KmcRuntimeException error = null;
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);

        if (nfcAdapter == null) {
            error = new KmcRuntimeException(KMC_NFC_NOT_SUPPORTED);
        } else if (!nfcAdapter.isEnabled()) {
            error = new KmcRuntimeException(KMC_NFC_NOT_ENABLED);
        }

        if (error != null) {
            source.setError(error);
        } else {
            nfcAdapter.enableReaderMode(activity,
                    new NfcAdapter.ReaderCallback() {
                        @Override
                        public void onTagDiscovered(Tag tag) {
                            // A tag is accepted only if its tech list names IsoDep; any other tag
                            // fails the task with KMC_NFC_NO_TAG_SUPPORTED instead of waiting for
                            // another tag.
                            if (tag != null &&
                                    Arrays.asList(tag.getTechList()).contains(IsoDep.class.getName())) {
                                source.setResult(tag);
                            } else {
                                source.setError(new KmcRuntimeException(KMC_NFC_NO_TAG_SUPPORTED));
                            }
                        }
                    },
                    READER_MODE_FLAGS,
                    null);
        }

        return source.getTask();
    }

    /**
     * Walks an ASN.1 tree depth first and appends every node that parses as the requested type to
     * coll, creating the list when coll is null. At each node it first tries to parse v directly.
     * If that throws, the exception is swallowed and it descends into tagged objects, sequences,
     * sets and octet strings, and for CERTIFICATE also into a SignedData's content. A node that
     * parses is not descended into further.
     */
    private static List collectObjects(Object v, List coll, ContentType type) {
        if (coll == null) {
            coll = new ArrayList();
        }
        try {
            switch (type) {
                case SIGNED_DATA:
                    // For SIGNED_DATA a null result adds nothing but still ends this branch; a
                    // node that is not SignedData makes getInstance throw, which sends control on
                    // to the structural checks below.
                    SignedData sd = SignedData.getInstance(v);
                    if (sd != null) {
                        coll.add(sd);
                    }
                    return coll;
                case CERTIFICATE:
                    org.bouncycastle.asn1.x509.Certificate cert =
                            org.bouncycastle.asn1.x509.Certificate.getInstance(v);
                    coll.add(new X509CertificateObject(cert));
                    return coll;
                default:
            }
        } catch (Exception ex) {
        }

        if (v instanceof DLTaggedObject) {
            v = ((DLTaggedObject) v).getObject();
            return collectObjects(v, coll, type);
        }

        if (v instanceof BERTaggedObject) {
            v = ((BERTaggedObject) v).getObject();
            return collectObjects(v, coll, type);
        }

        if (v instanceof DERTaggedObject) {
            v = ((DERTaggedObject) v).getObject();
            return collectObjects(v, coll, type);
        }

        if (v instanceof ASN1Sequence) {
            ASN1Sequence seq = (ASN1Sequence) v;
            Enumeration es = seq.getObjects();
            while (es.hasMoreElements()) {
                coll = collectObjects(es.nextElement(), coll, type);
            }
            return coll;
        }

        if (v instanceof ASN1Set) {
            ASN1Set seq = (ASN1Set) v;
            Enumeration es = seq.getObjects();
            while (es.hasMoreElements()) {
                coll = collectObjects(es.nextElement(), coll, type);
            }
            return coll;
        }

        if (v instanceof DEROctetString) {
            DEROctetString str = (DEROctetString) v;
            // Octet string contents are parsed as a stream of ASN.1 objects and each one is
            // searched in turn; an IOException stops the scan and keeps whatever was collected so
            // far.
            byte[] bytes = str.getOctets();
            ASN1InputStream is = new ASN1InputStream(new ByteArrayInputStream(bytes));
            try {
                while ((v = is.readObject()) != null) {
                    coll = collectObjects(v, coll, type);
                }
                is.close();
                is.close();
            } catch (IOException ex) {
                // Nothing
            }
            return coll;
        }

        // A leaf that matches none of the cases above leaves the collection unchanged.
        if (type != ContentType.CERTIFICATE || !(v instanceof SignedData)) {
            return coll;
        }

        SignedData data = (SignedData) v;
        // For certificates, the search continues into the encapsulated content of a SignedData.
        v = data.getContentInfo().getContent();
        return collectObjects(v, coll, type);
    }

    /**
     * readPassport runs on the background executor only when discovery succeeded, and the
     * tag-detected listener is posted to the UI thread before the card is read. The final
     * continuation runs on the UI thread in every case: it turns reader mode off and passes the
     * tag data and error to the tag-read listener, with the result null when an error is set.
     */
    private void startReading(final NFCTagParameters params, final Activity activity) {
        enableTagDiscovery(activity).onSuccess(
                new bolts.Continuation<Tag, ITagData>() {
                    @Override
                    public ITagData then(bolts.Task<Tag> task) {
                        activity.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                params.getTagDetectedListener().onTagDetected();
                            }
                        });

                        return readPassport(task.getResult(), params);
                    }
                },
                bolts.Task.BACKGROUND_EXECUTOR).continueWith(
                new bolts.Continuation<ITagData, Void>() {
                    @Override
                    public Void then(bolts.Task<ITagData> task) {
                        disableTagDiscovery(activity);
                        params.getTagReadListener().onTagRead(task.getResult(), task.getError());
                        return null;
                    }
                },
                bolts.Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Does nothing when the device has no NFC adapter, which covers the case where discovery
     * failed early.
     */
    private void disableTagDiscovery(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);

        if (adapter != null) {
            adapter.disableReaderMode(activity);
        }
    }

    private void selectPassportApplication() {
        KmcLogger.debug(TAG, "Select Passport Application");
        byte[] aid = new byte[]{
                (byte) 0xA0,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x02,
                (byte) 0x47,
                (byte) 0x10,
                (byte) 0x01
        };

        // The AID and the fixed parameter bytes are passed unchanged to the command sender; this
        // must happen after connecting and before authentication.
        apduSender.selectFile(
                (byte) 4,
                (byte) 12,
                aid,
                (byte) 0,
                false);
    }

    /**
     * Returns immediately; the outcome arrives later through the two listeners in params, so both
     * must be non-null.
     */
    @Override
    public void readTag(NFCTagParameters params, Activity activity) {
        startReading(params, activity);
    }

    /**
     * Holder for the three read results; the byte array is stored and returned without copying, so
     * callers share the same array.
     */
    private static class PassportTagData implements ITagData {
        private IMRZResult mrzInformation;
        private Image faceImage;
        private byte[] documentSecurityObject;

        public PassportTagData(IMRZResult mrzInformation,
                               Image faceImage,
                               byte[] documentSecurityObject) {
            this.mrzInformation = mrzInformation;
            this.faceImage = faceImage;
            this.documentSecurityObject = documentSecurityObject;
        }

        @Override
        public byte[] getDocumentSecurityObject() {
            return documentSecurityObject;
        }

        @Override
        public Image getFaceImage() {
            return faceImage;
        }

        @Override
        public IMRZResult getMRZInformation() {
            return mrzInformation;
        }

    } // private static class PassportTagData implements ITagData

    /**
     * Last stage of verifyDocumentSignerCertificate. It receives the master certificates together
     * with the signature result, fails unless the signature verified, and then requires a PKIX
     * path from the signer certificate to a self-signed master certificate.
     */
    private static class ChainVerifier implements bolts.Continuation<Pair<Set<Certificate>, Boolean>, Boolean> {

        private final DocumentSecurityObject documentData;

        private ChainVerifier(final DocumentSecurityObject documentData) {
            this.documentData = documentData;
        }

        /**
         * Self-signed certificates from certs become trust anchors, and the rest go with target
         * into a collection CertStore that the PKIX builder searches for intermediates; revocation
         * checks are off. Any throwable, checked or not, leaves through rethrow unchanged.
         */
        private PKIXCertPathBuilderResult buildCertPath(X509Certificate target, Set<Certificate> certs, boolean isMultipleCertificates) throws CertPathBuilderException {
            try {
                // A self-signed target is rejected unless other certificates are supplied
                if (!isMultipleCertificates && isSelfSigned(target)) {
                    throw new Exception("The certificate is self-signed.");
                }

				/* Separating root from intermediate CAs */
                Set<Certificate> certAnchors = new HashSet<>();
                Set<Certificate> intermediateCerts = new HashSet<>();
                // The target goes into the store too, because the builder locates it through
                // targetConstraints.
                intermediateCerts.add(target);
                for (Certificate cert : certs) {
                    if (isSelfSigned(cert)) {
                        certAnchors.add(cert);
                    } else {
                        intermediateCerts.add(cert);
                    }
                }

                // Building the intermediate certificate chain
                X509CertSelector targetConstraints = new X509CertSelector();
                targetConstraints.setCertificate(target);

				// Set trust anchors
                Set<TrustAnchor> trustAnchors = new HashSet<>();
                for (Certificate cert : certAnchors) {
                    // The anchors carry no name constraints (null).
                    TrustAnchor ta = new TrustAnchor((X509Certificate) cert, null);
                    trustAnchors.add(ta);
                }

                PKIXBuilderParameters params =
                        new PKIXBuilderParameters(trustAnchors, targetConstraints);
                params.setRevocationEnabled(false);

                CertStore intermediateCertStore = CertStore.getInstance("Collection",
                        new CollectionCertStoreParameters(intermediateCerts));
                params.addCertStore(intermediateCertStore);

                // The builder is requested by name from BouncyCastle, which then() registers just
                // before this call.
                CertPathBuilder builder = CertPathBuilder.getInstance("PKIX", BouncyCastleProvider.PROVIDER_NAME);
                PKIXCertPathBuilderResult result =
                        (PKIXCertPathBuilderResult) builder.build(params);

                return result;
            } catch(Throwable throwable) {
                throw rethrow(throwable);
            }
        }

        /**
         * Only SignatureException and InvalidKeyException count as not self-signed; any other
         * verify failure propagates to the caller.
         */
        private boolean isSelfSigned(Certificate cert)
                throws NoSuchAlgorithmException, NoSuchProviderException,
                       CertificateException {
            try {
                // Try to verify certificate signature with its own public key
                PublicKey key = cert.getPublicKey();
                cert.verify(key);

                return true;
            } catch (SignatureException sigEx) {
                // Invalid signature --> not self-signed
                return false;
            } catch (InvalidKeyException keyEx) {
                // Invalid key --> not self-signed
                return false;
            }
        }

        @Override
        public Boolean then(bolts.Task<Pair<Set<Certificate>, Boolean>> task) {
            try {
                // BouncyCastle is removed and re-added so that a fresh instance is registered
                // before the PKIX builder looks it up by name.
                Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
                Security.addProvider(new BouncyCastleProvider());

                Pair<Set<Certificate>, Boolean> res = task.getResult();
                if (!res.second) {
                    throw new KmcRuntimeException(KMC_NFC_CERTIFICATE_VALIDATION_FAILED,
                            new Exception("signature verification failed"));
                }

                PKIXCertPathBuilderResult certPathBuilderResult =
                        buildCertPath(documentData.getSignerCertificate(), res.first, true);

                // The built path holds the target and its intermediates but not the anchor, so the
                // anchor is appended to check the full chain. Example: a signer certificate issued
                // directly by a self-signed master gives the path [signer] and the list [signer,
                // master], whose size of 2 returns true.
                List<X509Certificate> allCerts = new ArrayList(
                        certPathBuilderResult.getCertPath().getCertificates());
                allCerts.add((X509Certificate) certPathBuilderResult.getTrustAnchor().getTrustedCert());

                PassportNfcReader.verifyChain(allCerts);

                return allCerts.size() > 1;
            } catch (KmcRuntimeException ex) {
                throw ex;
            } catch (CertPathBuilderException ex) {
                throw new KmcRuntimeException(KMC_NFC_CERTIFICATE_VALIDATION_FAILED,
                        new Exception("Error building certification path", ex));
            } catch (Exception ex) {
                throw new KmcRuntimeException(KMC_NFC_CERTIFICATE_VALIDATION_FAILED,
                        new Exception("Error verifying the certificate", ex));
            }
        }

    }

    /**
     * Middle stage: checks the signer certificate's dates, verifies the signature over the signed
     * content, and passes the master certificate set on unchanged alongside the boolean result.
     */
    private static class SignatureChecker implements bolts.Continuation<Set<Certificate>, Pair<Set<Certificate>, Boolean>> {

        private final DocumentSecurityObject documentData;

        private SignatureChecker(final DocumentSecurityObject documentData) {
            this.documentData = documentData;
        }

        /**
         * Tries PSS salt lengths 0 through 512, 513 attempts in all, with a fresh Signature each
         * time, and returns the first length for which sig verifies over data. Failures are logged
         * and the search continues; if none verifies, 0 is returned and the caller's own verify
         * decides.
         */
        private int findSaltLength(final String algo, final Certificate cert, final byte[] data,
                                   final byte[] sig) {
            // Try all possible salt length's
            for (int saltLength = 0; saltLength <= 512; saltLength++) {
                try  {
                    final Signature signature = Signature.getInstance(algo, new BouncyCastleProvider());

                    if (algo.endsWith("withRSA/PSS")) {
                        MGF1ParameterSpec mgf1ParameterSpec = new MGF1ParameterSpec(documentData.getDigestAlgorithm());
                        PSSParameterSpec pssParameterSpec =
                                new PSSParameterSpec(documentData.getDigestAlgorithm(), "MGF1",
                                        mgf1ParameterSpec, saltLength, 1);
                        signature.setParameter(pssParameterSpec);
                    }

                    signature.initVerify(cert);
                    signature.update(data);
                    if (signature.verify(sig)){
                        return saltLength;
                    }
                } catch (final Exception e) {
                    KmcLogger.error(e);
                }
            }

            return 0;
        }

        @Override
        public Pair<Set<Certificate>, Boolean> then(bolts.Task<Set<Certificate>> task) {
            try {
                Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
                Security.addProvider(new BouncyCastleProvider());

                final X509Certificate cert = documentData.getSignerCertificate();
                // An expired or not yet valid certificate is reported as
                // KMC_NFC_CERTIFICATE_EXPIRED by the catch blocks below, before any signature work
                // is done.
                cert.checkValidity();

                final byte[] data = documentData.getSignedContent();
                final byte[] hash = documentData.getEncryptedDigest();
                String encSigAlgorithm;

                // An exception while reading the algorithm counts as a missing algorithm and
                // selects the digest-compare branch.
                try {
                    encSigAlgorithm = documentData.getSignatureAlgorithm();
                } catch(Exception e) {
                    encSigAlgorithm = null;
                }

                if (org.apache.commons.lang3.StringUtils.isEmpty(encSigAlgorithm)) {
                    // In this branch the digest of the signed content must equal the digest that
                    // the signer's RSA key opens from the encrypted digest. The default provider is
                    // tried first, then BouncyCastle.
                    String digestAlgorithm = documentData.getDigestAlgorithm();
                    MessageDigest digest;
                    try {
                        digest = MessageDigest.getInstance(digestAlgorithm);
                    } catch (Exception ex) {
                        digest = MessageDigest.getInstance(digestAlgorithm, new BouncyCastleProvider());
                    }
                    digest.update(data);
                    byte[] signedHash = digest.digest();

                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", new BouncyCastleProvider());
                    cipher.init(Cipher.DECRYPT_MODE, cert.getPublicKey());
                    // The decrypted block is parsed as a DigestInfo, and its digest bytes must
                    // equal signedHash byte for byte.
                    return new Pair<>(task.getResult(), Arrays.equals(signedHash, DigestInfo.getInstance(cipher.doFinal(hash)).getDigest()));
                } else {
                    if ("SSAwithRSA/PSS" == encSigAlgorithm) {
                        // The new name is the digest name without hyphens plus a suffix; for a
                        // digest of "SHA-256" this gives "SHA256withRSA/PSS".
                        encSigAlgorithm = documentData.getDigestAlgorithm().replace("-", "") + "withRSA/PSS";
                    }
                    if ("RSA" == encSigAlgorithm) {
                        // The same pattern without PSS: a digest of "SHA-1" gives "SHA1withRSA".
                        encSigAlgorithm = documentData.getDigestAlgorithm().replace("-", "") + "withRSA";
                    }

                    final Signature signature = Signature.getInstance(encSigAlgorithm, new BouncyCastleProvider());
                    if (encSigAlgorithm.endsWith("withRSA/PSS")) {
                        // The salt length can be found.
                        int saltLength = findSaltLength(encSigAlgorithm, cert, data, hash);
                        MGF1ParameterSpec mgf1ParameterSpec = new MGF1ParameterSpec(documentData.getDigestAlgorithm());
                        PSSParameterSpec pssParameterSpec =
                                new PSSParameterSpec(documentData.getDigestAlgorithm(), "MGF1",
                                        mgf1ParameterSpec, saltLength, 1);
                        signature.setParameter(pssParameterSpec);

                    }
                    signature.initVerify(cert);
                    signature.update(data);

                    // The master certificates from the previous stage are passed along untouched
                    // for ChainVerifier.
                    return new Pair<>(task.getResult(), signature.verify(hash));

                }
            } catch (CertificateExpiredException ex) {
                throw new KmcRuntimeException(KMC_NFC_CERTIFICATE_EXPIRED, ex);
            } catch (CertificateNotYetValidException ex) {
                throw new KmcRuntimeException(KMC_NFC_CERTIFICATE_EXPIRED, ex);
            } catch (Exception ex) {
                throw new KmcRuntimeException(KMC_NFC_CERTIFICATE_VALIDATION_FAILED,
                        new Exception("failed at verifySignature", ex));
            }
        }

    }

    /**
     * Parsing sod happens synchronously, so a malformed object is reported to completion on the
     * calling thread. After that the three stages run on background threads and completion is
     * called on the UI thread. Each onSuccess skips its stage when an earlier one failed, so
     * completion receives the first error with a null result.
     */
    @Override
    public void verifyDocumentSignerCertificate(final byte[] sod, final String masterListFile,
                                                final ICompletionListener<Boolean> completion) {
        try {
            final DocumentSecurityObject documentSecurityObject = new DocumentSecurityObject(sod);
            // Load and verify in the background, report the result on the UI thread
            bolts.Task.callInBackground(new MasterListLoader(masterListFile)).
                    onSuccess(new SignatureChecker(documentSecurityObject), bolts.Task.BACKGROUND_EXECUTOR).
                    onSuccess(new ChainVerifier(documentSecurityObject), bolts.Task.BACKGROUND_EXECUTOR).
                    continueWith(new bolts.Continuation<Boolean, Void>() {
                            @Override
                            public Void then(bolts.Task<Boolean> task) {
                                completion.onComplete(task.getResult(), task.getError());
                                return null;
                            }
                        }, bolts.Task.UI_THREAD_EXECUTOR);
        } catch (KmcRuntimeException ex) {
            completion.onComplete(null, ex);
        } catch (Exception ex) {
            completion.onComplete(null,
                    new KmcRuntimeException(KMC_NFC_CERTIFICATE_VALIDATION_FAILED, ex));
        }
    }

    /**
     * Reads the master list file in the background and returns every X509 certificate found in the
     * content of its SignedData objects.
     */
    private static class MasterListLoader implements Callable<Set<Certificate>> {

        private final String path;

        public MasterListLoader(String path) {
            this.path = path;
        }

        @Override
        public Set<Certificate> call() {
            return loadCertificates();
        }

        public Set<Certificate> loadCertificates() {
            File file = new File(path);
            // Checked before the try, so this error code is not rewrapped as a validation failure.
            if (!file.exists()) {
                throw new KmcRuntimeException(KMC_NFC_MASTERLIST_NOT_EXIST);
            }

            List<X509Certificate> allCerts = new ArrayList<>();
            Set<Certificate> allMasterCerts = new HashSet<>();

            try {
                // Load the certificates from the master list file
                ASN1Sequence masterList = ASN1Sequence.getInstance(org.apache.commons.io.FileUtils.readFileToByteArray(file));
                // Get the signed data objects
                List<SignedData> collSD = collectObjects(masterList, null, ContentType.SIGNED_DATA);
                // allCerts is shared across all SignedData entries, so each verifyChain call sees
                // the embedded certificates of every entry read so far, in file order.
                for (SignedData sd : collSD) {
                    // Validate the certificate on the way to root CA before looking for master certs.
                    Enumeration ec = sd.getCertificates().getObjects();
                    while (ec.hasMoreElements()) {
                        org.bouncycastle.asn1.x509.Certificate cert =
                                org.bouncycastle.asn1.x509.Certificate.getInstance(ec.nextElement());
                        // Each certificate is re-encoded to DER and regenerated through the
                        // BouncyCastle CertificateFactory to obtain an X509Certificate.
                        byte[] encoded = cert.getEncoded("DER");
                        CertificateFactory cf =
                                CertificateFactory.getInstance("X.509", new BouncyCastleProvider());
                        allCerts.add((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(encoded)));
                    }

                    // The certificates must appear with each issuer after its subject; a break in
                    // the chain aborts the whole load.
                    verifyChain(allCerts);

                    ASN1Encodable data = sd.getContentInfo().getContent();
                    List<Certificate> collCert = collectObjects(data, null, ContentType.CERTIFICATE);
                    for (Certificate cert : collCert) {
                        if (MASTER_CERT_SELECTOR.match(cert)) {
                            allMasterCerts.add(cert);
                        }
                    }
                }

                // Being a HashSet, the result holds each distinct certificate once, even if it
                // appears in several entries.
                return allMasterCerts;
            } catch (Exception e) {
                throw new KmcRuntimeException(KMC_NFC_CERTIFICATE_VALIDATION_FAILED,
                        new Exception("failed at extracting masterList", e));
            }
        }

    }

    /**
     * Selects what collectObjects tries to parse each node as.
     */
    private enum ContentType {
        SIGNED_DATA,
        CERTIFICATE,
    }

    /**
     * Expects allCerts ordered from leaf to root: each certificate's issuer name must equal the
     * next one's subject, and its signature must verify with the next one's key. The last
     * certificate is checked against its own key only when its issuer and subject names match.
     * Example: for [A, B, C] it verifies A by B, B by C, then C by itself if C is self-issued. A
     * single certificate gets only the self check, and an empty list fails on get(-1).
     */
    private static void verifyChain(final List<X509Certificate> allCerts) {
        try {
            int count = allCerts.size();
            for (int i = 0; i < count - 1; ++i) {
                X509Certificate cert = allCerts.get(i);
                X509Certificate nextCert = allCerts.get(i + 1);
                final X500Principal issuerX500Principal = cert.getIssuerX500Principal();
                if (!issuerX500Principal.equals(nextCert.getSubjectX500Principal())) {
                    throw new Exception("Certificates do not chain");
                }

                cert.verify(nextCert.getPublicKey());
            }

            X509Certificate cert = allCerts.get(count - 1);
            if (cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal())) {
                cert.verify(cert.getPublicKey());
            }

        } catch (final Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Throws x unchanged, including checked exceptions, because the cast to T is erased at runtime
     * and the compiler does not require x to be declared. The RuntimeException return type lets
     * callers write throw rethrow(x), so the compiler treats the call as ending the path; it never
     * actually returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(
            final Throwable x) throws T {
        throw (T) x;
    }
}
