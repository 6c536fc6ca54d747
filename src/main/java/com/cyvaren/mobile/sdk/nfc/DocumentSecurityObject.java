/*
 * Parses an EF.SOD once, in the constructor, into what signature checking needs: the content
 * octets, the digest and signature algorithm identifiers, the optional signed attributes, the raw
 * signature and the signer certificate. Parsing reads only the first SignerInfo. The getters feed
 * a verifier: getSignedContent gives the bytes to check, getEncryptedDigest the signature, the two
 * algorithm getters the JCA names, and getSignerCertificate the key. Malformed input throws from
 * the constructor.
 */
package com.cyvaren.mobile.sdk.nfc;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1ApplicationSpecific;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jcajce.util.MessageDigestUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * An ePassport's EF.SOD: tag 0x77 around a CMS ContentInfo holding a SignedData over the
 * LDS security object (the data group hashes), signed by the document signer whose certificate
 * the SignedData carries.
 */
public class DocumentSecurityObject {

    private static final int SOD_TAG = 0x17; // application tag 23, encoded as 0x77

    /**
     * One shared provider is passed explicitly to CertificateFactory, MessageDigest and the alias
     * lookup, so it need not be registered globally.
     */
    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    /**
     * Raw octets of the encapsulated content; the message digest attribute is checked against
     * exactly these bytes.
     */
    private final byte[] content;
    private final AlgorithmIdentifier digestAlgorithm;
    /**
     * Null when the SignerInfo has no [0] signed attributes; then the signature covers the content
     * directly.
     */
    private final ASN1Set signedAttributes;
    private final AlgorithmIdentifier signatureAlgorithm;
    private final byte[] signature;
    private final X509Certificate signerCertificate;

    public DocumentSecurityObject(byte[] sod) throws Exception {
        // The input must decode as one application-tagged object; anything else fails here, before
        // the tag check.
        ASN1ApplicationSpecific outer = ASN1ApplicationSpecific.getInstance(ASN1Primitive.fromByteArray(sod));
        if (outer.getApplicationTag() != SOD_TAG) {
            throw new IllegalArgumentException("Not an EF.SOD: application tag " + outer.getApplicationTag());
        }
        SignedData signedData = SignedData.getInstance(ContentInfo.getInstance(outer.getEnclosedObject()).getContent());
        content = ASN1OctetString.getInstance(signedData.getContentInfo().getContent()).getOctets();

        // SignerInfo ::= SEQUENCE { version, sid, digestAlgorithm, [0] signedAttrs OPTIONAL,
        // signatureAlgorithm, signature, [1] unsignedAttrs OPTIONAL }
        ASN1Sequence signerInfo = ASN1Sequence.getInstance(signedData.getSignerInfos().getObjectAt(0));
        // Index 2 comes after version (0) and sid (1).
        digestAlgorithm = AlgorithmIdentifier.getInstance(signerInfo.getObjectAt(2));
        // Later indexes shift when signed attributes are present: with them the signature
        // algorithm sits at 4 and the signature at 5, without them at 3 and 4.
        int next = 3;
        // Only the [0] signedAttrs can be tagged at index 3, since signatureAlgorithm is an
        // untagged sequence.
        if (signerInfo.getObjectAt(next) instanceof ASN1TaggedObject) {
            // Implicit tagging (false) because the [0] tag replaces the SET tag in the encoding.
            signedAttributes = ASN1Set.getInstance((ASN1TaggedObject) signerInfo.getObjectAt(next++), false);
        } else {
            signedAttributes = null;
        }
        signatureAlgorithm = AlgorithmIdentifier.getInstance(signerInfo.getObjectAt(next++));
        signature = ASN1OctetString.getInstance(signerInfo.getObjectAt(next)).getOctets();
        // findCertificate either returns a match or throws, so every constructed object holds a
        // signer certificate.
        signerCertificate = findCertificate(signedData.getCertificates(), signerInfo.getObjectAt(1));
    }

    /**
     * The certificate named by the signer identifier: issuer and serial number, or ([0]) the
     * subject key identifier.
     */
    private static X509Certificate findCertificate(ASN1Set certificates, ASN1Encodable sid) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509", PROVIDER);
        // A SignedData without certificates skips the loop and goes straight to the exception.
        Enumeration<?> e = certificates == null ? null : certificates.getObjects();
        while (e != null && e.hasMoreElements()) {
            X509Certificate cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(
                    ((ASN1Encodable) e.nextElement()).toASN1Primitive().getEncoded(ASN1Encoding.DER)));
            if (sid instanceof ASN1TaggedObject) {
                // getExtensionValue returns an OCTET STRING wrapping the DER OCTET STRING of the
                // key identifier, hence the double unwrap below.
                byte[] ski = cert.getExtensionValue(Extension.subjectKeyIdentifier.getId());
                byte[] wanted = ASN1OctetString.getInstance((ASN1TaggedObject) sid, false).getOctets();
                if (ski != null && Arrays.equals(ASN1OctetString.getInstance(
                        ASN1OctetString.getInstance(ski).getOctets()).getOctets(), wanted)) {
                    return cert;
                }
            } else {
                IssuerAndSerialNumber ias = IssuerAndSerialNumber.getInstance(sid);
                // The certificate issuer is re-read as an X500Name so that both sides are compared
                // as X500Name values.
                if (ias.getCertificateSerialNumber().getValue().equals(cert.getSerialNumber()) &&
                        ias.getName().equals(org.bouncycastle.asn1.x500.X500Name.getInstance(
                                cert.getIssuerX500Principal().getEncoded()))) {
                    return cert;
                }
            }
        }
        throw new GeneralSecurityException("The SOD holds no certificate of its signer");
    }

    public X509Certificate getSignerCertificate() {
        return signerCertificate;
    }

    /**
     * What the signature covers. With signed attributes that is their DER encoding, which binds
     * the content only through the message digest attribute: a content that does not match that
     * digest throws SignatureException.
     */
    public byte[] getSignedContent() throws GeneralSecurityException {
        if (signedAttributes == null) {
            return content;
        }
        // Digest of the content with the SignerInfo's algorithm; SHA-256, for example, gives 32
        // bytes to compare with the attribute value.
        byte[] contentDigest = MessageDigest.getInstance(getDigestAlgorithm(), PROVIDER).digest(content);
        // The first messageDigest attribute decides the result; all other attributes are ignored.
        for (ASN1Encodable encodable : signedAttributes.toArray()) {
            Attribute attribute = Attribute.getInstance(encodable);
            if (PKCSObjectIdentifiers.pkcs_9_at_messageDigest.equals(attribute.getAttrType())) {
                byte[] messageDigest = ASN1OctetString.getInstance(attribute.getAttrValues().getObjectAt(0)).getOctets();
                // MessageDigest.isEqual compares in time independent of where the bytes differ.
                if (!MessageDigest.isEqual(messageDigest, contentDigest)) {
                    throw new SignatureException("The content does not match its message digest");
                }
                try {
                    // Encoded as a plain SET, not as the [0] tagged bytes found in the SignerInfo,
                    // because the signature is computed over the SET form.
                    return signedAttributes.getEncoded(ASN1Encoding.DER);
                } catch (java.io.IOException ex) {
                    throw new SignatureException(ex);
                }
            }
        }
        throw new SignatureException("The signed attributes hold no message digest");
    }

    public byte[] getEncryptedDigest() {
        return signature;
    }

    /** JCA name of the digest, e.g. "SHA-256". */
    public String getDigestAlgorithm() {
        // Maps the digest OID to its JCA name through Bouncy Castle's table.
        return MessageDigestUtils.getDigestName(digestAlgorithm.getAlgorithm());
    }

    /**
     * JCA name of the signature algorithm. Plain RSA gives "RSA" and RSASSA-PSS "SSAwithRSA/PSS"
     * (the caller prefixes the digest); a plain EC key gives the digest with ECDSA.
     */
    public String getSignatureAlgorithm() {
        String oid = signatureAlgorithm.getAlgorithm().getId();
        if (PKCSObjectIdentifiers.rsaEncryption.getId().equals(oid)) {
            return "RSA";
        }
        if (PKCSObjectIdentifiers.id_RSASSA_PSS.getId().equals(oid)) {
            return "SSAwithRSA/PSS";
        }
        if (X9ObjectIdentifiers.id_ecPublicKey.getId().equals(oid)) {
            // The hyphen is dropped, so SHA-256 becomes SHA256withECDSA.
            return getDigestAlgorithm().replace("-", "") + "withECDSA";
        }
        // Any other OID is looked up as a signature alias in the provider; an unknown OID is
        // returned as its dotted string.
        String name = PROVIDER.getProperty("Alg.Alias.Signature." + oid);
        return name != null ? name : oid;
    }
}
