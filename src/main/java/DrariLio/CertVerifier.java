package DrariLio;

import java.security.cert.X509Certificate;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Checks a certificate against the platform's trusted authorities. */
class CertVerifier {

    /**
     * @return 0 when the certificate is trusted; dn[0] gets its subject, error[0] the reason otherwise.
     */
    static int verify(SshHostKey key, String host, String usage, String store, int flags, String[] dn, String[] error) {
        X509Certificate cert = key.getCertificate();
        if (cert == null) {
            error[0] = "No certificate.";
            return 1;
        }
        dn[0] = cert.getSubjectX500Principal().getName();
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((java.security.KeyStore) null);
            ((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(new X509Certificate[]{cert},
                    cert.getPublicKey().getAlgorithm());
            return 0;
        } catch (Exception e) {
            error[0] = e.getMessage();
            return 1;
        }
    }
}
