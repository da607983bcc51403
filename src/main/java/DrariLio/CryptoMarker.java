/*
 * An empty interface extending Marker that adds no methods of its own.
 */
package DrariLio;

public interface CryptoMarker extends Marker {
}
