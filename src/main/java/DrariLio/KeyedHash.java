package DrariLio;

/** A keyed hash (HMAC): set the key, then use it as a Digest. */
public abstract class KeyedHash extends Digest {
    public abstract void setKey(byte[] key) throws ApplicationException;
}
