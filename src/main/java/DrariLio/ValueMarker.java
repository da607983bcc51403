package DrariLio;

/**
 * Marker interface.
 */
public interface ValueMarker extends Marker
{
}
