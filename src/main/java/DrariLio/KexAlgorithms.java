/*
 * Sorts SSH key-exchange names by prefix and supplies fixed Diffie-Hellman group data: the hash a
 * group name implies and the group's prime. Primes are not stored; modpPrime builds one on each
 * call from the formula, using pi computed to the needed precision by pi and arctanInverse. gss-
 * names are rewritten to the matching diffie-hellman- names before the group checks.
 */
package DrariLio;

import java.math.BigInteger;

/** Key exchange algorithm names and the fixed Diffie-Hellman groups. */
class KexAlgorithms {

    static final String NISTP256_ALIAS = "ecdh-sha2-1.2.840.10045.3.1.7";
    static final String CURVE25519_ALIAS = "curve25519-sha256@libssh.org";
    static final String DH_GEX_SHA256 = "diffie-hellman-group-exchange-sha256";

    static boolean isGroupExchange(String name) {
        return name.startsWith("diffie-hellman-group-exchange-");
    }

    static boolean isGss(String name) {
        return name.startsWith("gss-");
    }

    static boolean isGssEcdh(String name) {
        return name.startsWith("gss-nistp256-") || name.startsWith("gss-curve25519-");
    }

    static boolean isEcdh(String name) {
        // The curve25519 prefix also covers CURVE25519_ALIAS with its @ suffix.
        return name.startsWith("ecdh-sha2-") || name.startsWith("curve25519-sha256");
    }

    /** Names no algorithm: SshClient's hybrid names are left blank. */
    static boolean isHybrid(String name) {
        return false;
    }

    static int clampPreferredGroupBits(int bits) {
        // Keeps the bit count within 1024 to 8192: 512 gives 1024, 10000 gives 8192.
        return Math.max(1024, Math.min(bits, 8192));
    }

    static int clampMaxGroupBits(int bits) {
        return Math.max(1024, Math.min(bits, 8192));
    }

    /** The GSS-API mechanism OIDs; bit 1 of mechanisms (and 0) selects Kerberos 5, bit 2 SPNEGO. */
    static String[] getMechanismOids(int mechanisms) {
        // Results: 0 or 1 give Kerberos 5 alone, 2 gives SPNEGO alone, and 3 gives both with
        // Kerberos 5 first.
        if ((mechanisms & 2) != 0) {
            return (mechanisms & 1) != 0 ? new String[]{"1.2.840.113554.1.2.2", "1.3.6.1.5.5.2"}
                    : new String[]{"1.3.6.1.5.5.2"};
        }
        return new String[]{"1.2.840.113554.1.2.2"};
    }

    /** The hash of a fixed-group exchange (gss-group* too), or null when name is no fixed-group exchange. */
    static String groupHash(String name) {
        // Rewrites gss-group14-sha256-xyz as diffie-hellman-group14-sha256 so both spellings share
        // the checks below.
        name = name.replaceFirst("^gss-(group\\d+-sha\\d+)-.*", "diffie-hellman-$1");
        if (!name.startsWith("diffie-hellman-group") || isGroupExchange(name)) {
            return null;
        }
        // The text after the last hyphen, upper-cased: diffie-hellman-group14-sha256 gives SHA256.
        return name.substring(name.lastIndexOf('-') + 1).toUpperCase();
    }

    /** The prime of diffie-hellman-group1/14/16/18 and gss-group1/14/16/18 (RFC 2409, RFC 3526). */
    static BigInteger groupPrime(String name) {
        String group = name.replaceFirst("^gss-", "diffie-hellman-");
        // The trailing hyphen in each prefix keeps group1 from also matching group14, group16 or
        // group18.
        if (group.startsWith("diffie-hellman-group1-")) {
            return modpPrime(1024, 129093);
        } else if (group.startsWith("diffie-hellman-group14-")) {
            return modpPrime(2048, 124476);
        } else if (group.startsWith("diffie-hellman-group16-")) {
            return modpPrime(4096, 240904);
        } else if (group.startsWith("diffie-hellman-group18-")) {
            return modpPrime(8192, 4743158);
        }
        throw new FtpException(1034, "Unsupported key exchange algorithm: " + name);
    }

    // p = 2^n - 2^(n-64) - 1 + 2^64 * (floor(2^(n-130) * pi) + k)
    private static BigInteger modpPrime(int n, int k) {
        // pi is asked for 32 extra bits, which the shift then drops, giving floor(pi * 2^(n-130));
        // for n = 1024 that is pi(926) shifted down to 894 bits.
        BigInteger piScaled = pi(n - 130 + 32).shiftRight(32);
        return BigInteger.ONE.shiftLeft(n).subtract(BigInteger.ONE.shiftLeft(n - 64)).subtract(BigInteger.ONE)
                .add(piScaled.add(BigInteger.valueOf(k)).shiftLeft(64));
    }

    // floor(pi * 2^bits) by Machin's formula, with guard bits.
    private static BigInteger pi(int bits) {
        int guard = 64;
        // Guard bits absorb the truncation of the series' integer divisions before the final shift
        // removes them.
        BigInteger one = BigInteger.ONE.shiftLeft(bits + guard);
        // Machin's formula: pi = 4 * (4 * arctan(1/5) - arctan(1/239)), with everything scaled by
        // one.
        BigInteger pi = arctanInverse(5, one).shiftLeft(2).subtract(arctanInverse(239, one)).shiftLeft(2);
        return pi.shiftRight(guard);
    }

    private static BigInteger arctanInverse(int x, BigInteger one) {
        BigInteger xx = BigInteger.valueOf((long) x * x);
        // Fixed-point arctan(1/x): term i is one / x^(2i+1), divided by 2i+1 and added with
        // alternating sign, until the term reaches zero.
        BigInteger term = one.divide(BigInteger.valueOf(x));
        BigInteger sum = term;
        for (int i = 1; term.signum() != 0; i++) {
            term = term.divide(xx);
            BigInteger t = term.divide(BigInteger.valueOf(2L * i + 1));
            sum = (i % 2 == 1) ? sum.subtract(t) : sum.add(t);
        }
        return sum;
    }
}
