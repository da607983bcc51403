/*
 * Decodes a DER-encoded ResponseData in place. The steps are the optional version, then the
 * responder as a name or key hash, then producedAt, the single responses, and the optional
 * extensions. The reader must sit at the ResponseData sequence. Responses and extensions are
 * appended, so decoding twice adds to them.
 */
package DrariLio;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The ResponseData of a basic OCSP response.
 */
class ResponseDataBlock {
    /** the responder's name, or null when it is named by key hash */
    DistinguishedName responderName = null;
    /**
     * Stays empty when the responder is given by name.
     */
    byte[] responderKeyHash = Defaults.EMPTY_BYTES;
    /** the time the response was produced (GeneralizedTime text) */
    String producedAt = "";
    Vector<SingleResponse> responses = new Vector<>();
    Vector<OcspExtension> extensions = new Vector<>();

    void decode(DerReader reader) {
        reader.beginSequence();
        // The [0] version is skipped, not kept.
        if (reader.peekTag() == 0xa0)
            reader.skipElement(); // version
        // [1] holds a name; anything else is read as [2] and must wrap the key-hash octet string.
        if (reader.peekTag() == 0xa1) {
            reader.beginExplicit(0xa1);
            responderName = new DistinguishedName();
            responderName.decode(reader);
            reader.endExplicit();
        } else {
            reader.beginExplicit(0xa2);
            responderKeyHash = reader.readOctetString();
            reader.endExplicit();
        }
        // Tag 0x18 is GeneralizedTime; its bytes are kept as ASCII text, not parsed.
        producedAt = new String(reader.readValue(0x18), StandardCharsets.US_ASCII);
        reader.beginSequence();
        // An empty inner sequence leaves responses empty.
        while (reader.hasMore()) {
            SingleResponse response = new SingleResponse();
            response.decode(reader);
            responses.add(response);
        }
        reader.endSequence();
        // A [1] after the responses carries the optional extension list.
        if (reader.peekTag() == 0xa1) {
            reader.beginExplicit(0xa1);
            reader.beginSequence();
            while (reader.hasMore()) {
                OcspExtension extension = new OcspExtension();
                extension.decode(reader);
                extensions.add(extension);
            }
            reader.endSequence();
            reader.endExplicit();
        }
        reader.endSequence();
    }
}
