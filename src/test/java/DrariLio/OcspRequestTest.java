package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class OcspRequestTest {
    private static OcspRequest request(String... certificates) throws Exception {
        OcspRequest request = new OcspRequest();
        request.setIssuerCertificate(TestCa.certificate("ca.crt"));
        for (String certificate : certificates)
            request.addRequest(TestCa.certificate(certificate));
        return request;
    }

    @Test
    void responderReportsGoodAndRevoked() throws Exception {
        OcspRequest request = request("good.crt", "revoked.crt");
        request.parseResponse(OcspCheck.send(TestCa.responderUrl(), request.encode()));
        assertEquals(2, request.getSingleResponses().size());
        assertEquals("good", request.getSingleResponses().get(0).status);
        assertEquals("revoked", request.getSingleResponses().get(1).status);
    }

    @Test
    void tamperedOrForeignResponsesAreRefused() throws Exception {
        byte[] response = OcspCheck.send(TestCa.responderUrl(), request("good.crt").encode());
        // change the seconds of producedAt, inside the signed data
        String text = new String(response, StandardCharsets.ISO_8859_1);
        int time = text.indexOf("\u0018\u000f") + 2 + 13;
        byte[] tampered = response.clone();
        tampered[time] = (byte) (tampered[time] == '0' ? '1' : '0');
        FtpException e = assertThrows(FtpException.class, () -> request("good.crt").parseResponse(tampered));
        assertEquals("Invalid signature", e.getMessage());
        e = assertThrows(FtpException.class, () -> request("revoked.crt").parseResponse(response));
        assertEquals("Invalid response", e.getMessage());
    }
}
