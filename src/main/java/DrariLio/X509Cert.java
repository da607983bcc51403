package DrariLio;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

/**
 * An X.509 certificate read by the JDK, with the private key that goes with it, if known.
 */
class X509Cert {
    final X509Certificate certificate;
    /** the certificate's private key, used to sign with it; null when unknown */
    PrivateKey privateKey = null;

    X509Cert(byte[] encoded) {
        try {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
        } catch (GeneralSecurityException e) {
            throw new FtpException(e);
        }
    }

    byte[] getEncoded() {
        try {
            return certificate.getEncoded();
        } catch (GeneralSecurityException e) {
            throw new FtpException(e);
        }
    }

    /** Returns the subject name in the RFC 2253 form. */
    String getSubject() {
        return certificate.getSubjectX500Principal().getName();
    }

    /** Returns the issuer name in the RFC 2253 form. */
    String getIssuer() {
        return certificate.getIssuerX500Principal().getName();
    }

    /** Returns the OIDs of the extended key usages; empty when there is no such extension. */
    List<String> getExtendedKeyUsage() {
        try {
            List<String> usages = certificate.getExtendedKeyUsage();
            return usages == null ? Collections.emptyList() : usages;
        } catch (GeneralSecurityException e) {
            throw new FtpException(e);
        }
    }
}
