package DrariLio;

/** Base of the marker interfaces (CryptoMarker, ValueMarker). */
public interface Marker {
}
