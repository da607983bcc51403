package DrariLio;

/** One log line for an SFTP packet. */
class LogFormatter {

    /** @param mask the packet types to dump in hex when verbose: bit n for type n (types below 32). */
    static String formatPacket(SftpBuffer packet, boolean out, boolean verbose, int mask) {
        int start = packet.getLength() > 4 && packet.getInt(0) == packet.getLength() - 4 ? 4 : 0;
        int type = packet.getByte(start) & 0xff;
        String line = (out ? "SFTP sent" : "SFTP received") + " packet type " + type + ", " + packet.getLength() + " bytes";
        if (verbose && (type >= 32 || (mask & (1 << type)) != 0)) {
            line += ": " + StringUtils.toHex(packet.toByteArray());
        }
        return line;
    }
}
