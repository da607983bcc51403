/*
 * Covers parsing of disposition-notification receipts, both gzip-compressed and CMS-signed, and
 * checks them through the shared assertReceipt. Also checks that a parsed multipart streams back
 * byte for byte in a form Jakarta Mail reads as the same parts. The JSON tests use the mapper's
 * naming convention: an array under "__map_object_" of objects with "__map_key" and a value member
 * becomes a Java map, and "__list_object_" marks a list.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import jakarta.mail.util.ByteArrayDataSource;

class MdnMultipartJsonTest {
    private static final String REPORT_TYPE = "Content-Type: multipart/report; report-type=disposition-notification; boundary=\"rep\"";
    /**
     * The first part is base64 text and the second holds the notification fields. REPORT is pure
     * ASCII, so its char length equals its byte length under ISO-8859-1.
     */
    private static final String REPORT = "--rep\r\nContent-Type: text/plain\r\nContent-Transfer-Encoding: base64\r\n\r\n"
            + Base64.getEncoder().encodeToString("The message was received.".getBytes(StandardCharsets.UTF_8)) + "\r\n"
            + "--rep\r\nContent-Type: message/disposition-notification\r\n\r\n"
            + "Original-Message-ID: <po-12345@sender.example>\r\nReceived-Content-MIC: 7v7F++Fq=, sha-256\r\n"
            + "Disposition: automatic-action/MDN-sent-automatically; processed\r\n\r\n--rep--\r\n";

    /**
     * The original message id is expected without its angle brackets, and the MIC value is kept
     * verbatim, including its algorithm suffix.
     */
    private static void assertReceipt(MdnMessage mdn) {
        assertEquals("The message was received.", mdn.getText());
        assertTrue(mdn.getMdnText().contains("processed"));
        assertEquals("7v7F++Fq=, sha-256", mdn.getReceivedMic());
        assertEquals("po-12345@sender.example", mdn.getOriginalMessageId());
    }

    @Test
    void unsignedCompressedMdnParsed() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write(REPORT.getBytes(StandardCharsets.ISO_8859_1));
        }
        // The header claims gzip with a Content-Length of 1. The parser must decompress, drop
        // Content-Encoding, and rewrite the length to the decompressed size (REPORT.length()).
        MdnMessage mdn = new MdnMessage(REPORT_TYPE + "\r\nContent-Encoding: gzip\r\nContent-Length: 1\r\n", zipped.toByteArray());
        assertReceipt(mdn);
        assertFalse(mdn.isSigned());
        assertTrue(mdn.getContent().contains("Content-Length: " + REPORT.length()), mdn.getContent());
        assertFalse(mdn.getContent().contains("Content-Encoding"));
    }

    @Test
    void signedMdnParsed() throws Exception {
        // The signed entity is the inner part exactly as it will appear between the "sig"
        // boundaries: headers, a blank line, then the report.
        String entity = REPORT_TYPE + "\r\n\r\n" + REPORT;
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair keys = kpg.generateKeyPair();
        X500Name name = new X500Name("CN=partner");
        // A self-signed certificate valid for one day (86,400,000 ms) is enough for the signer
        // info.
        X509CertificateHolder cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 86_400_000L), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()));
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
                keys.getPrivate(), new JcaX509CertificateConverter().getCertificate(cert)));
        // Passing false makes the signature detached, so it covers the entity bytes carried in the
        // first part of the body rather than embedding them.
        byte[] signature = generator.generate(new CMSProcessableByteArray(entity.getBytes(StandardCharsets.ISO_8859_1)), false)
                .getEncoded();
        String body = "--sig\r\n" + entity + "\r\n--sig\r\nContent-Type: application/pkcs7-signature\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n" + Base64.getMimeEncoder().encodeToString(signature)
                + "\r\n--sig--\r\n";
        MdnMessage mdn = new MdnMessage("Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\";"
                + " micalg=sha-256; boundary=\"sig\"\r\n", body.getBytes(StandardCharsets.ISO_8859_1));
        assertTrue(mdn.isSigned());
        assertEquals("application/pkcs7-signature", mdn.getSignatureProtocol());
        assertReceipt(mdn);
    }

    @Test
    void multipartStreamReadBackByJakartaMail() throws Exception {
        String body = "--b1\r\nContent-Type: text/plain\r\n\r\nfirst part\r\n"
                + "--b1\r\nContent-Type: application/edi-x12\r\n\r\nISA*00~\r\n--b1--\r\n";
        MimeMultipart message = new MimeMultipart(null, new Object());
        message.setHeaderText("Content-Type: multipart/mixed; boundary=\"b1\"");
        message.setBody(body.getBytes(StandardCharsets.ISO_8859_1));
        // parse runs after both header text and body are set. MultipartInputStream then reproduces
        // the original body exactly, boundaries included.
        message.parse();
        byte[] streamed = new MultipartInputStream(message).readAllBytes();
        assertEquals(body, new String(streamed, StandardCharsets.ISO_8859_1));

        // Reading the streamed bytes with an independent MIME parser shows that the boundaries and
        // part headers are well formed.
        jakarta.mail.internet.MimeMultipart read = new jakarta.mail.internet.MimeMultipart(
                new ByteArrayDataSource(streamed, "multipart/mixed; boundary=\"b1\""));
        assertEquals(2, read.getCount());
        assertEquals("first part", read.getBodyPart(0).getContent());
        assertArrayEquals("ISA*00~".getBytes(StandardCharsets.ISO_8859_1),
                read.getBodyPart(1).getInputStream().readAllBytes());
    }

    @Test
    void jsonTextToTreeEditAndJavaValues() throws Exception {
        // The "__map_object_lines" array becomes a map keyed by "__map_key". Its value, named with
        // "__list_object_", becomes a list, and the escaped quote reads back as E"A.
        JsonNode doc = JsonMapper.parseJson("{\"order\":{\"id\":\"PO-1\",\"__map_object_lines\":[{\"__map_key\":\"PO1\","
                + "\"__list_object___map_val\":[10,\"E\\\"A\",9.95,true]}]}}");
        // Paths start with a "/json" segment for the document root before the member names.
        JsonNode lines = JsonMapper.findPath(doc, JsonMapper.splitPath("/json/order/__map_object_lines"));
        assertEquals(Map.of("PO1", List.of(10, "E\"A", 9.95, true)), JsonMapper.toJavaValue(lines));

        // Putting a value at a path that does not exist yet adds the member "status". The existing
        // "id" must remain untouched, as the next assertion checks.
        JsonMapper.putTypedValue(doc, JsonMapper.splitPath("/json/order/status"), JsonNode.DATA_STRING, "open");
        assertEquals("open", JsonMapper.toJavaValue(JsonMapper.findPath(doc, JsonMapper.splitPath("/json/order/status"))));
        assertEquals("PO-1", JsonMapper.toJavaValue(JsonMapper.findPath(doc, JsonMapper.splitPath("/json/order/id"))));

        Map<String, Object> value = new HashMap<>();
        value.put("qty", List.of(1, 2, "x"));
        value.put("codes", Map.of("EA", "Each"));
        // A Java map holding a list and a nested map survives toNode followed by toJavaValue
        // unchanged.
        assertEquals(value, JsonMapper.toJavaValue(JsonMapper.toNode("v", value)));
        // A null inside a list is kept in its position.
        assertEquals(Arrays.asList(1, null), JsonMapper.toJavaValue(JsonMapper.toNode("l", Arrays.asList(1, null))));

        // In a map, an entry whose value is null is dropped, so only "b" remains. This differs
        // from the list case above.
        JsonNode nulls = JsonMapper.parseJson("{\"__map_object_m\":[{\"__map_key\":\"a\",\"__map_val\":null},"
                + "{\"__map_key\":\"b\",\"__map_val\":1}]}");
        assertEquals(Map.of("b", 1), JsonMapper.toJavaValue(JsonMapper.findPath(nulls, JsonMapper.splitPath("/json/__map_object_m"))));
    }
}
