package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptionalFieldsParserTest {
    @Test
    void tbsCertificateIsDecodedAndEncodedBack(@TempDir Path dir) throws Exception {
        TestCa.run(dir, "keytool", "-genkeypair", "-alias", "tbs", "-keyalg", "EC", "-dname", "CN=tbs,O=Test",
            "-ext", "san=dns:localhost", "-keystore", "tbs.p12", "-storepass", "secret123");
        TestCa.run(dir, "keytool", "-exportcert", "-alias", "tbs", "-keystore", "tbs.p12", "-storepass", "secret123",
            "-file", "tbs.der");
        byte[] tbs = new DerReader(Files.readAllBytes(dir.resolve("tbs.der"))).child(0).getEncoded();

        OptionalFieldsParser parser = new OptionalFieldsParser();
        assertEquals(tbs.length, parser.decode(tbs, 0));
        assertTrue(parser.mainBlock.present && parser.optionalBlockC.isPresent());
        assertEquals("CN=tbs,O=Test", parser.sixthBlock.toString());
        assertArrayEquals(tbs, parser.getEncoded());
    }
}
