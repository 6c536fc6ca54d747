/*
 * Builds a small ePassport PKI in memory with BouncyCastle. csca makes a self-signed root and
 * issue makes signers certified by a Party; masterList and sod wrap ICAO content in CMS SignedData
 * made by signedData. Certificates come from certificate, whose signature algorithm follows the
 * issuing key and whose validity is counted from the current time. write stores any of these byte
 * arrays in a temporary file for code that takes a path.
 */
package com.cyvaren.mobile.sdk.nfc;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.icao.CscaMasterList;
import org.bouncycastle.asn1.icao.DataGroupHash;
import org.bouncycastle.asn1.icao.ICAOObjectIdentifiers;
import org.bouncycastle.asn1.icao.LDSSecurityObject;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Test PKI for ePassports, made with BouncyCastle: CSCAs, signers issued by them, CSCA master
 * lists and EF.SOD files. RSASSA-PSS keys sign with SHA-384, the others with SHA-256.
 */
public final class PkiFixtures {

    /**
     * Handed to each JCA and BouncyCastle builder directly, so the provider never has to be
     * registered.
     */
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    /**
     * One day in milliseconds, the unit of Date and currentTimeMillis.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Seeded with the current time and incremented for each certificate, so serial numbers within
     * a run are distinct.
     */
    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

    /** A key pair with its certificate. */
    public static final class Party {
        public final KeyPair keys;
        public final X509Certificate cert;

        Party(KeyPair keys, X509Certificate cert) {
            this.keys = keys;
            this.cert = cert;
        }
    }

    private PkiFixtures() {
    }

    /** A self-signed RSA CSCA, valid now. */
    public static Party csca(String commonName) throws Exception {
        KeyPair keys = keys("RSA");
        // With no issuer, the certificate is self-signed: its issuer name equals its subject, and
        // its own private key signs it.
        return new Party(keys, certificate(commonName, keys, null, keys.getPrivate(), true, false));
    }

    /**
     * A signer (document signer or master list signer) issued by issuer, with an "RSA", "RSASSA-PSS"
     * or "EC" key; expired: its validity ended yesterday.
     */
    public static Party issue(Party issuer, String commonName, String keyAlgorithm, boolean expired)
            throws Exception {
        KeyPair keys = keys(keyAlgorithm);
        // The issuer's private key signs, so the certificate's signature algorithm follows the
        // issuer's key, not keyAlgorithm.
        return new Party(keys, certificate(commonName, keys, issuer.cert, issuer.keys.getPrivate(), false, expired));
    }

    /**
     * A CSCA master list file's bytes: a CMS ContentInfo (SignedData) whose content lists cscas,
     * signed by signer and carrying [signer, signerCsca] leaf first.
     */
    public static byte[] masterList(Party signer, X509Certificate signerCsca, X509Certificate... cscas)
            throws Exception {
        // CscaMasterList takes BouncyCastle ASN.1 certificates, so each X509Certificate is
        // re-parsed from its DER encoding.
        Certificate[] list = new Certificate[cscas.length];
        for (int i = 0; i < cscas.length; i++) {
            list[i] = Certificate.getInstance(cscas[i].getEncoded());
        }
        byte[] content = new CscaMasterList(list).getEncoded(ASN1Encoding.DER);
        return signedData(signer, ICAOObjectIdentifiers.id_icao_cscaMasterList.getId(), content,
                signer.cert, signerCsca);
    }

    /**
     * EF.SOD bytes: tag 0x77 around a SignedData (with signed attributes) by signer over the
     * SHA-256 hashes of the data groups' contents (data group number to bytes).
     */
    public static byte[] sod(Party signer, Map<Integer, byte[]> dataGroups) throws Exception {
        // One DataGroupHash per map entry, in the map's iteration order, each a fresh SHA-256
        // digest of that data group's bytes.
        DataGroupHash[] hashes = new DataGroupHash[dataGroups.size()];
        int i = 0;
        for (Map.Entry<Integer, byte[]> dg : dataGroups.entrySet()) {
            hashes[i++] = new DataGroupHash(dg.getKey(), new org.bouncycastle.asn1.DEROctetString(
                    MessageDigest.getInstance("SHA-256").digest(dg.getValue())));
        }
        // The declared hash algorithm is SHA-256, matching the digests above.
        byte[] content = new LDSSecurityObject(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), hashes)
                .getEncoded(ASN1Encoding.DER);
        // Only the document signer's certificate goes into the SOD.
        byte[] signed = signedData(signer, ICAOObjectIdentifiers.id_icao_ldsSecurityObject.getId(), content, signer.cert);
        // Application class, constructed, number 0x17: the identifier byte is 0x60 | 0x17 = 0x77.
        return new org.bouncycastle.asn1.DERApplicationSpecific(true, 0x17,
                org.bouncycastle.asn1.ASN1Primitive.fromByteArray(signed)).getEncoded();
    }

    /** Writes data to a new temporary file (deleted on exit). */
    public static File write(byte[] data) throws Exception {
        File file = File.createTempFile("pki", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), data);
        return file;
    }

    private static KeyPair keys(String algorithm) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, BC);
        // EC keys use the brainpoolP256r1 curve; RSA and RSASSA-PSS keys are 2048 bits.
        if ("EC".equals(algorithm)) {
            generator.initialize(new ECGenParameterSpec("brainpoolP256r1"));
        } else {
            generator.initialize(2048);
        }
        return generator.generateKeyPair();
    }

    private static String signatureAlgorithm(PrivateKey key) {
        // The exact RSASSA-PSS check must come first, since that name also starts with RSA. The
        // choice rests on the signing key: an EC document signer issued by an RSA CSCA gets a
        // SHA256withRSA certificate, yet signs its SOD with SHA256withECDSA.
        return key.getAlgorithm().equals("RSASSA-PSS") ? "SHA384withRSAandMGF1"
                : key.getAlgorithm().startsWith("RSA") ? "SHA256withRSA" : "SHA256withECDSA";
    }

    private static X509Certificate certificate(String commonName, KeyPair keys, X509Certificate issuer,
            PrivateKey issuerKey, boolean ca, boolean expired) throws Exception {
        // Validity runs from one day ago to 365 days ahead; an expired certificate runs from 400
        // days ago to one day ago.
        long now = System.currentTimeMillis();
        X500Name subject = new X500Name("C=UT, O=Test, CN=" + commonName);
        // An issued certificate takes its issuer name from the issuer certificate's encoded
        // subject.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
                issuer == null ? subject : X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded()),
                BigInteger.valueOf(SERIAL.incrementAndGet()),
                new Date(now - (expired ? 400 : 1) * DAY), new Date(now + (expired ? -1 : 365) * DAY),
                subject, keys.getPublic());
        // Only CA certificates get extensions: critical basic constraints with path length 0 and
        // critical key usage for signing certificates and CRLs.
        if (ca) {
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(0));
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        }
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(
                builder.build(new JcaContentSignerBuilder(signatureAlgorithm(issuerKey)).setProvider(BC).build(issuerKey)));
    }

    /** A ContentInfo around a SignedData, DL-encoded so the certificates keep their order. */
    private static byte[] signedData(Party signer, String contentType, byte[] content, X509Certificate... certs)
            throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(BC).build()).build(
                new JcaContentSignerBuilder(signatureAlgorithm(signer.keys.getPrivate())).setProvider(BC)
                        .build(signer.keys.getPrivate()), signer.cert));
        generator.addCertificates(new JcaCertStore(Arrays.asList(certs)));
        // true encapsulates the content, so the master list or security object travels in the same
        // structure as its signature.
        return generator.generate(new CMSProcessableByteArray(
                new org.bouncycastle.asn1.ASN1ObjectIdentifier(contentType), content), true)
                .toASN1Structure().getEncoded(ASN1Encoding.DL);
    }
}
