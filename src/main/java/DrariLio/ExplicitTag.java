package DrariLio;

/**
 * An explicitly tagged block around one inner element.
 */
class ExplicitTag extends TlvBase {
    TlvBase inner;

    ExplicitTag(int tag) {
        this.tag = tag;
    }

    @Override
    protected int decodeContent(byte[] data, int pos) {
        pos = inner.decode(data, pos);
        return decodeEnd(data, pos);
    }

    @Override
    public void encode(TlvWriter writer) {
        writer.writeTlv(tag, inner.getEncoded());
    }
}
