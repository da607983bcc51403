package DrariLio;

/**
 * An X.509 Extension: its OID, whether it is critical, and its value.
 */
class ExtensionEntry extends TlvBase {
    ObjectIdentifier extnId = new ObjectIdentifier();
    DerBoolean critical = new DerBoolean();
    TlvField extnValue = new TlvField(0x04);

    ExtensionEntry() {
        tag = 0x30;
    }

    @Override
    protected int decodeContent(byte[] data, int pos) {
        pos = extnId.decode(data, pos);
        critical.flag = false;
        pos = critical.decode(data, pos);
        pos = extnValue.decode(data, pos);
        return decodeEnd(data, pos);
    }

    @Override
    public void encode(TlvWriter writer) {
        TlvWriter content = new TlvWriter();
        extnId.encode(content);
        if (critical.flag)
            critical.encode(content);
        extnValue.encode(content);
        writer.writeTlv(tag, content.toByteArray());
    }
}
