package DrariLio;

/** A hash function: update with data, then digest() gives hashValue (hashSize bits). */
public abstract class Digest implements Cloneable {

    protected int hashSize;
    protected byte[] hashValue;

    public abstract void reset();

    protected abstract void update(byte[] data, int offset, int length);

    protected abstract byte[] digest();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** Hashes data from a fresh start. */
    public byte[] computeHash(byte[] data) {
        reset();
        update(data, 0, data.length);
        return digest();
    }
}
