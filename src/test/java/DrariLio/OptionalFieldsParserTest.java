/*
 * Uses keytool to create an EC certificate with a subject alternative name, then takes its
 * to-be-signed part. The parser must decode that part and encode it back byte for byte, both as
 * issued and with issuer and subject unique IDs inserted.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptionalFieldsParserTest {
    @Test
    void tbsCertificateIsDecodedAndEncodedBack(@TempDir Path dir) throws Exception {
        TestCa.run(dir, "keytool", "-genkeypair", "-alias", "tbs", "-keyalg", "EC", "-dname", "CN=tbs,O=Test",
            "-ext", "san=dns:localhost", "-keystore", "tbs.p12", "-storepass", "secret123");
        TestCa.run(dir, "keytool", "-exportcert", "-alias", "tbs", "-keystore", "tbs.p12", "-storepass", "secret123",
            "-file", "tbs.der");
        // Child 0 of the certificate sequence is the to-be-signed part, and its full encoding is
        // what the parser is given.
        byte[] tbs = new DerReader(Files.readAllBytes(dir.resolve("tbs.der"))).child(0).getEncoded();
        // the same with issuer and subject unique IDs ([1] and [2] IMPLICIT BIT STRING) before the extensions
        ASN1Sequence fields = ASN1Sequence.getInstance(tbs);
        ASN1EncodableVector withIds = new ASN1EncodableVector();
        // The issued structure has eight fields, with the extensions last at index 7. The first
        // seven are copied, the two IDs are inserted, and the extensions are appended.
        for (int i = 0; i < 7; i++) {
            withIds.add(fields.getObjectAt(i));
        }
        withIds.add(new DERTaggedObject(false, 1, new DERBitString(new byte[]{1, 2})));
        withIds.add(new DERTaggedObject(false, 2, new DERBitString(new byte[]{3})));
        withIds.add(fields.getObjectAt(7));

        for (byte[] cert : new byte[][]{tbs, new DERSequence(withIds).getEncoded()}) {
            OptionalFieldsParser parser = new OptionalFieldsParser();
            // decode returns the number of bytes consumed, which must be the whole input.
            assertEquals(cert.length, parser.decode(cert, 0));
            assertTrue(parser.version.present && parser.extensions.isPresent());
            // The unique IDs must be found only in the modified copy, and never in the certificate
            // as issued.
            assertEquals(cert != tbs, parser.issuerUniqueId.isPresent() && parser.subjectUniqueId.isPresent());
            assertEquals("CN=tbs,O=Test", parser.subject.toString());
            assertArrayEquals(cert, parser.getEncoded());
        }
    }
}
