package DrariLio;

/**
 * An X.509 AlgorithmIdentifier: the algorithm's OID and its parameters, if any.
 */
class AlgorithmIdentifier extends TlvBase {
    ObjectIdentifier algorithm = new ObjectIdentifier();
    /** the parameters as found, or null when there are none */
    TlvField parameters = null;

    AlgorithmIdentifier() {
        tag = 0x30;
    }

    @Override
    protected int decodeContent(byte[] data, int pos) {
        pos = algorithm.decode(data, pos);
        parameters = null;
        if (hasMoreData(data, pos)) {
            parameters = new TlvField();
            pos = parameters.decode(data, pos);
        }
        return decodeEnd(data, pos);
    }

    @Override
    public void encode(TlvWriter writer) {
        TlvWriter content = new TlvWriter();
        algorithm.encode(content);
        if (parameters != null)
            parameters.encode(content);
        writer.writeTlv(tag, content.toByteArray());
    }
}
