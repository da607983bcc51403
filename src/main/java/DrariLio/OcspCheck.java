package DrariLio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;

/**
 * Checks certificates against an OCSP responder over HTTP:
 * OcspCheck responder-url issuer-certificate certificate...
 * prints each certificate's status (good, revoked or unknown).
 */
class OcspCheck {
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: OcspCheck responder-url issuer-certificate certificate...");
            System.exit(2);
        }
        OcspRequest request = new OcspRequest();
        request.setIssuerCertificate(readCertificate(args[1]));
        for (int i = 2; i < args.length; i++)
            request.addRequest(readCertificate(args[i]));
        request.parseResponse(send(args[0], request.encode()));
        for (int i = 2; i < args.length; i++)
            System.out.println(args[i] + ": " + request.getSingleResponses().get(i - 2).status);
    }

    /** Posts a DER OCSP request to the responder and returns its DER response. */
    static byte[] send(String url, byte[] request) throws IOException, InterruptedException {
        HttpRequest post = HttpRequest.newBuilder(URI.create(url))
            .header("Content-Type", "application/ocsp-request")
            .POST(HttpRequest.BodyPublishers.ofByteArray(request)).build();
        HttpResponse<byte[]> response = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()
            .send(post, HttpResponse.BodyHandlers.ofByteArray());
        if (response.statusCode() != 200)
            throw new FtpException(280, "The OCSP responder answered HTTP " + response.statusCode());
        return response.body();
    }

    /** Reads a PEM or DER certificate file and returns its DER encoding. */
    static byte[] readCertificate(String path) throws IOException, GeneralSecurityException {
        return CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(Paths.get(path)))).getEncoded();
    }
}
