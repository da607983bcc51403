/*
 * Builds a BCFKS store with Bouncy Castle that holds an RSA key with a two-certificate chain plus
 * an AES secret key, and writes it to bytes. BcfksKeyStore then loads those bytes, and the test
 * checks the chain, the leaf certificate and the key. A wrong password must fail at the store's
 * MAC check.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

class BcfksKeyStoreTest {
    @Test
    void loadsKeysAndCertificatesAndRefusesAWrongPassword() throws Exception {
        String pem = Files.readString(TestCa.file("good.key"));
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
            new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        Certificate[] chain = {
            factory.generateCertificate(new ByteArrayInputStream(TestCa.certificate("good.crt"))),
            factory.generateCertificate(new ByteArrayInputStream(TestCa.certificate("ca.crt"))) };
        KeyStore store = KeyStore.getInstance("BCFKS", new BouncyCastleProvider());
        // load(null, null) creates an empty store, which must happen before entries are set.
        store.load(null, null);
        store.setKeyEntry("good", key, "secret".toCharArray(), chain);
        store.setKeyEntry("aes", new SecretKeySpec(new byte[16], "AES"), "secret".toCharArray(), null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, "secret".toCharArray());

        BcfksKeyStore loaded = new BcfksKeyStore();
        loaded.load(out.toByteArray(), "secret");
        // The secret-key entry adds no certificate; the list holds the chain in order, so index 1
        // is the CA.
        assertEquals(2, loaded.certificates.size());
        assertArrayEquals(chain[1].getEncoded(), ((CertificateBlock) loaded.certificates.get(1)).getEncoded());
        // certificate is the leaf, the first element of the chain.
        assertArrayEquals(chain[0].getEncoded(), loaded.certificate.getEncoded());
        assertEquals(key, loaded.privateKey.privateKey);

        FtpException e = assertThrows(FtpException.class, () -> new BcfksKeyStore().load(out.toByteArray(), "wrong"));
        assertTrue(e.getMessage().contains("MAC calculation failed"), e.getMessage());
    }
}
