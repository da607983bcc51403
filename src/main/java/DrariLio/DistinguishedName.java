package DrariLio;

import javax.security.auth.x500.X500Principal;

/**
 * An X.500 distinguished name, kept as encoded.
 */
class DistinguishedName extends TlvField {
    /** the whole encoding, as last decoded */
    byte[] encoded = Defaults.EMPTY_BYTES;

    DistinguishedName() {
        super(0x30);
    }

    @Override
    protected int decodeContent(byte[] data, int pos) {
        int end = super.decodeContent(data, pos);
        encoded = getEncoded();
        return end;
    }

    /** Returns the name in the RFC 2253 form. */
    @Override
    public String toString() {
        return new X500Principal(getEncoded()).getName();
    }
}
