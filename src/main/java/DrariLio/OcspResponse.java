/*
 * Decodes a DER-encoded OCSP response. decode reads the outer sequence and the enumerated status.
 * When a [0] tag follows, it also reads the response type OID and an octet string. The octet
 * string is parsed into a BasicOcspResponse only when the type is the basic one; any other type
 * leaves response null. getStatusText later turns the stored status into a message.
 */
package DrariLio;

import java.math.BigInteger;

/**
 * An OCSPResponse: the response status and, when the responder answered, the response bytes.
 */
class OcspResponse {
    int status;
    ResponseBytes responseBytes = null;

    static class ResponseBytes {
        String responseType = "";
        /** the basic response, when responseType is id-pkix-ocsp-basic */
        BasicOcspResponse response = null;
    }

    void decode(DerReader reader) {
        reader.beginSequence();
        // The enumerated value's content bytes are read as a two's-complement integer, so the
        // single byte 0x03 gives status 3.
        status = new BigInteger(reader.readValue(0x0a)).intValue();
        // When the next tag is not [0], responseBytes stays null.
        if (reader.peekTag() == 0xa0) {
            reader.beginExplicit(0xa0);
            reader.beginSequence();
            responseBytes = new ResponseBytes();
            responseBytes.responseType = reader.readOid();
            byte[] response = reader.readOctetString();
            if (responseBytes.responseType.equals("1.3.6.1.5.5.7.48.1.1")) {
                responseBytes.response = new BasicOcspResponse();
                // A separate reader works over the octet string's contents, so the outer reader
                // treats them as one opaque value.
                responseBytes.response.read(new DerReader(response));
            }
            // Ends close in the reverse order of their begins: inner sequence, explicit tag, then
            // the outer sequence.
            reader.endSequence();
            reader.endExplicit();
        }
        reader.endSequence();
    }

    String getStatusText() {
        switch (status) {
            case 0: return "OCSP response status: successful";
            case 1: return "OCSP response status: malformed request";
            case 2: return "OCSP response status: internal error";
            case 3: return "OCSP response status: try later";
            case 5: return "OCSP response status: signature required";
            case 6: return "OCSP response status: unauthorized";
            // Any code without a case falls here, so status 4 gives "OCSP response status: 4".
            default: return "OCSP response status: " + status;
        }
    }
}
