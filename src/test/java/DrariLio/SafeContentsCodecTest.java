/*
 * Builds PKCS#12 files with openssl, walks their DER down to every safe bag, and checks that the
 * codec decodes each bag completely and writes it back byte for byte, collecting the bag type
 * identifiers. A certificate bag must also carry the original certificate. A bag type the codec
 * does not support, built with TlvWriter, must be refused.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SafeContentsCodecTest {
    @TempDir
    Path dir;

    /** Reads each bag of the PKCS#12 file's plain SafeContents and writes it back. */
    private List<String> roundTripBags(String keyPbe) throws Exception {
        Path p12 = dir.resolve(keyPbe + ".p12");
        // -certpbe NONE leaves the certificate part unencrypted, so its bags can be read here.
        // keyPbe decides whether the key bag is encrypted.
        TestCa.run(dir, "openssl", "pkcs12", "-export", "-in", TestCa.file("good.crt").toString(),
            "-inkey", TestCa.file("good.key").toString(), "-certpbe", "NONE", "-keypbe", keyPbe,
            "-passout", "pass:secret", "-out", p12.toString());
        // Following children 1, 1 and 0 goes from the PFX to the octet string whose bytes are the
        // sequence of content infos.
        DerReader authSafe = new DerReader(new DerReader(Files.readAllBytes(p12)).child(1).child(1).child(0).getBytes());
        List<String> types = new ArrayList<>();
        for (int i = 0; i < authSafe.count(); i++) {
            // Each content info's [0] content holds an octet string whose bytes are the sequence
            // of safe bags.
            DerReader bags = new DerReader(authSafe.child(i).child(1).child(0).getBytes());
            for (int j = 0; j < bags.count(); j++) {
                byte[] bag = bags.child(j).getEncoded();
                SafeContentsCodec codec = new SafeContentsCodec();
                assertEquals(bag.length, codec.decode(bag, 0));
                assertArrayEquals(bag, codec.getEncoded());
                types.add(codec.contentType.oid);
                if (codec.contentSequence.inner instanceof CertBagParser)
                    assertArrayEquals(TestCa.certificate("good.crt"), ((CertBagParser) codec.contentSequence.inner).certificate.bytes);
            }
        }
        return types;
    }

    @Test
    void bagsAreReadAndWrittenBackByteForByte() throws Exception {
        // The first bag type is the same in both runs, and the second changes with the key
        // encryption.
        assertEquals(List.of("1.2.840.113549.1.12.10.1.3", "1.2.840.113549.1.12.10.1.2"), roundTripBags("AES-256-CBC"));
        assertEquals(List.of("1.2.840.113549.1.12.10.1.3", "1.2.840.113549.1.12.10.1.1"), roundTripBags("NONE"));
    }

    @Test
    void unknownBagTypeIsRefused() {
        // A bag with a type the codec does not handle, holding a [0] tagged octet string with one
        // byte.
        TlvWriter secretBag = new TlvWriter();
        secretBag.beginSequence();
        secretBag.writeOid("1.2.840.113549.1.12.10.1.5");
        secretBag.beginTagged(0xa0);
        secretBag.writeBytes(new byte[] { 1 }, 0x04);
        secretBag.endTagged();
        secretBag.endSequence();
        FtpException e = assertThrows(FtpException.class, () -> new SafeContentsCodec().decode(secretBag.toByteArray(), 0));
        // The message is only checked by its prefix, so any text may follow it.
        assertTrue(e.getMessage().startsWith("Unrecognized Content-Type"), e.getMessage());
    }
}
