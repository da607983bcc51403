package DrariLio;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;

/**
 * A key with its certificate, loaded from a key store. The minimal part SyslogAgent's TLS uses:
 * store type 3, a PKCS#12 key store given as bytes; subject "" or "*" takes the first entry.
 */
public class SshHostKey {

    private PrivateKey privateKey;
    private X509Certificate certificate;

    public SshHostKey(int storeType, byte[] data, String password, String subject) {
        if (storeType != 3)
            throw new FtpException(1040, "Unsupported certificate store type " + storeType + ".");
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            char[] pass = password.toCharArray();
            store.load(new ByteArrayInputStream(data), pass);
            String alias = subject.isEmpty() || subject.equals("*") ? Collections.list(store.aliases()).get(0) : subject;
            certificate = (X509Certificate) store.getCertificate(alias);
            privateKey = (PrivateKey) store.getKey(alias, pass);
        } catch (Exception e) {
            throw new FtpException(e, 1040, "Cannot load the certificate: " + FtpException.messageOf(e));
        }
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }
}
