package DrariLio;

/**
 * Maps hash algorithm names (sha1, sha256, ...) to their OIDs and back.
 */
class HashAlgorithms {
    private static final String[][] NAMES = {
        { "md5", "1.2.840.113549.2.5" },
        { "sha1", "1.3.14.3.2.26" },
        { "sha224", "2.16.840.1.101.3.4.2.4" },
        { "sha256", "2.16.840.1.101.3.4.2.1" },
        { "sha384", "2.16.840.1.101.3.4.2.2" },
        { "sha512", "2.16.840.1.101.3.4.2.3" },
    };

    static String toOid(String name) {
        String key = name.toLowerCase().replace("-", "");
        for (String[] entry : NAMES)
            if (entry[0].equals(key))
                return entry[1];
        throw new FtpException("Unknown hash algorithm " + name);
    }

    static String fromOid(String oid) {
        for (String[] entry : NAMES)
            if (entry[1].equals(oid))
                return entry[0];
        throw new FtpException("Unknown hash algorithm OID " + oid);
    }
}
