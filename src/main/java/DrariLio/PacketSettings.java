package DrariLio;

/**
 * Limits of the packets of a connection.
 */
class PacketSettings {

    /** The largest packet, in bytes (16 MB). */
    static final int MAX_PACKET_SIZE = 16 * 1024 * 1024;
}
