package DrariLio;

/**
 * An extension of an OCSP request or response: its OID and its value.
 */
class OcspExtension {
    String oid = "";
    byte[] value = Defaults.EMPTY_BYTES;

    void decode(DerReader reader) {
        reader.beginSequence();
        oid = reader.readOid();
        if (reader.peekTag() == 0x01)
            reader.skipElement();
        value = reader.readOctetString();
        reader.endSequence();
    }
}
