/*
 * Loads key material from PKCS#12 or JKS stores, PEM text, unencrypted OpenSSH private keys, SSH
 * public key blobs or a DER certificate, and converts between JCA public keys and the SSH
 * wire-format key blob. The constructors fill some of the four fields, and the getters read them
 * back. The SSH blob is either kept exactly as received or built from the public key on first
 * request by getKeyBlob. Fingerprints hash the certificate's DER encoding when there is a
 * certificate, and the key blob otherwise. Load failures surface as FtpException, and other
 * exceptions are wrapped with the cause's message.
 */
package DrariLio;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.EdECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EdECPoint;
import java.security.spec.EdECPrivateKeySpec;
import java.security.spec.EdECPublicKeySpec;
import java.security.spec.NamedParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Enumeration;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * A public key, a key pair or a certificate (with its private key when the store has one).
 * Store types: 2/3 PKCS#12 file/blob, 4/5 JKS file/blob, 6/7 PEM file/blob (PKCS#8 key, PKCS#1 RSA key,
 * OpenSSH private key and/or X.509 certificates; a PKCS#8 EC or Ed25519 key needs its certificate for the
 * public part), 10 SSH public key blob.
 */
public class SshHostKey {

    /**
     * Set from a certificate, from an SSH blob, from an RSA private key's modulus and public
     * exponent, or from an OpenSSH key's public section. It stays null for PEM data that holds
     * only a PKCS#8 EC or Ed25519 key.
     */
    private PublicKey publicKey;
    private PrivateKey privateKey;
    private X509Certificate certificate;
    /**
     * Set directly for store type 10 and for OpenSSH keys, so the blob is hashed byte for byte as
     * received. Otherwise getKeyBlob builds it from publicKey and caches it here.
     */
    private byte[] keyBlob;

    /**
     * @param data the store's bytes; for the file types (2, 4, 6) the file's path in UTF-8.
     * @param subject alias of the entry to take from a key store; empty or "*" takes the first.
     */
    public SshHostKey(int storeType, byte[] data, String password, String subject) {
        try {
            // Each file type is one below its blob type. After the file is read, the increment
            // sends it down the blob branch: 2 becomes 3, 4 becomes 5 and 6 becomes 7.
            if (storeType == 2 || storeType == 4 || storeType == 6) {
                data = Files.readAllBytes(Paths.get(new String(data, StandardCharsets.UTF_8)));
                storeType++;
            }
            if (storeType == 10) {
                keyBlob = data;
                publicKey = decodePublicKey(data);
            } else if (storeType == 3 || storeType == 5) {
                loadStore(storeType == 3 ? "PKCS12" : "JKS", data, password, subject);
            } else if (storeType == 7) {
                // PEM is textual, so US-ASCII is enough; the Base64 bodies are decoded block by
                // block in loadPem.
                loadPem(new String(data, StandardCharsets.US_ASCII));
            } else {
                throw new FtpException(1040, "Unsupported certificate store type: " + storeType);
            }
        } catch (FtpException e) {
            // Load errors raised by this class already carry code 1040 and their own message, so
            // they pass through unchanged instead of being wrapped a second time.
            throw e;
        } catch (Exception e) {
            throw new FtpException(e, 1040, "Cannot load the key: " + FtpException.messageOf(e));
        }
    }

    /** A DER encoded X.509 certificate. */
    public SshHostKey(byte[] x509) {
        try {
            // Only the public part is available on this path, so privateKey stays null.
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(x509));
            publicKey = certificate.getPublicKey();
        } catch (Exception e) {
            throw new FtpException(e, 1040, "Cannot read the certificate: " + FtpException.messageOf(e));
        }
    }

    private void loadStore(String type, byte[] data, String password, String subject) throws Exception {
        // A null password becomes an empty array. The same array opens the store and recovers the
        // entry's key.
        char[] pw = password == null ? new char[0] : password.toCharArray();
        KeyStore store = KeyStore.getInstance(type);
        store.load(new ByteArrayInputStream(data), pw);
        // Aliases are visited in the store's enumeration order and the first match wins, so "*" or
        // an empty subject takes whichever entry the store lists first. The alias comparison
        // ignores case.
        Enumeration<String> aliases = store.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (subject == null || subject.isEmpty() || subject.equals("*") || subject.equalsIgnoreCase(alias)) {
                certificate = (X509Certificate) store.getCertificate(alias);
                if (store.isKeyEntry(alias)) {
                    Key key = store.getKey(alias, pw);
                    // Only private keys are kept; any other key type in a key entry leaves
                    // privateKey null.
                    if (key instanceof PrivateKey) {
                        privateKey = (PrivateKey) key;
                    }
                }
                publicKey = certificate.getPublicKey();
                return;
            }
        }
        // Reached when no alias matches, including when the store is empty; a null subject prints
        // as "null".
        throw new FtpException(1040, "No entry \"" + subject + "\" in the key store.");
    }

    private void loadPem(String text) throws Exception {
        int at = 0;
        // Walks the BEGIN blocks in order. The type is the text between "-----BEGIN " (11
        // characters) and the next "-----". The body is everything from there up to the matching
        // END line.
        while ((at = text.indexOf("-----BEGIN ", at)) >= 0) {
            int typeEnd = text.indexOf("-----", at + 11);
            String type = text.substring(at + 11, typeEnd);
            int end = text.indexOf("-----END " + type, typeEnd);
            // The MIME decoder skips line breaks, so wrapped Base64 lines decode without being
            // joined first.
            byte[] der = Base64.getMimeDecoder().decode(text.substring(typeEnd + 5, end));
            // Resumes just past the start of this block's END marker, so the next search finds the
            // following BEGIN.
            at = end + 1;
            if (type.equals("CERTIFICATE")) {
                // Only the first certificate is kept and later ones (a chain) are skipped.
                // Whichever comes later, a certificate or an RSA key, sets publicKey last.
                if (certificate == null) {
                    certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                            .generateCertificate(new ByteArrayInputStream(der));
                    publicKey = certificate.getPublicKey();
                }
            } else if (type.equals("PRIVATE KEY") || type.equals("RSA PRIVATE KEY")) {
                // A PKCS#1 RSAPrivateKey is wrapped in a PrivateKeyInfo with the rsaEncryption
                // identifier and NULL parameters. That lets the single PKCS8EncodedKeySpec path
                // below handle both formats.
                if (type.startsWith("RSA")) { // PKCS#1: wrapped as PKCS#8
                    der = new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption,
                            DERNull.INSTANCE), RSAPrivateKey.getInstance(der)).getEncoded();
                }
                // Tries RSA, then EC, then Ed25519, and keeps the first key factory that accepts
                // the encoding. If all three fail, privateKey keeps its earlier value.
                for (String alg : new String[]{"RSA", "EC", "Ed25519"}) {
                    try {
                        privateKey = KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(der));
                        break;
                    } catch (Exception e) {
                        // try the next algorithm
                    }
                }
                // Only an RSA CRT key carries the public exponent, so only RSA can rebuild the
                // public key here. EC and Ed25519 keys need a certificate block to supply it.
                if (privateKey instanceof RSAPrivateCrtKey) {
                    RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) privateKey;
                    publicKey = KeyFactory.getInstance("RSA")
                            .generatePublic(new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent()));
                }
            } else if (type.equals("OPENSSH PRIVATE KEY")) {
                loadOpenSshKey(der);
            }
        }
        // Blocks of other types are skipped without error; failure comes only when nothing usable
        // was found.
        if (publicKey == null && privateKey == null) {
            throw new FtpException(1040, "No key or certificate found in the PEM data.");
        }
    }

    // openssh-key-v1, unencrypted.
    private void loadOpenSshKey(byte[] der) throws Exception {
        SftpBuffer buf = new SftpBuffer(der);
        // The magic string's 15 bytes include its terminating zero byte.
        buf.readRaw(15); // "openssh-key-v1\0"
        if (!buf.readString().equals("none")) {
            throw new FtpException(1040, "Encrypted OpenSSH private keys are not supported.");
        }
        // Skips the KDF name and KDF options, then the key count. Only the first key is read.
        buf.readString();
        buf.readBytes();
        buf.readInt();
        // The public key blob is kept as it stands, so fingerprints match the one the file
        // declares.
        keyBlob = buf.readBytes();
        publicKey = decodePublicKey(keyBlob);
        SftpBuffer priv = new SftpBuffer(buf.readBytes());
        // The two check integers at the start of the private section are read and discarded.
        priv.readInt();
        priv.readInt();
        String type = priv.readString();
        if (type.equals("ssh-ed25519")) {
            // The first field is the 32-byte public key. The next holds 64 bytes, the seed
            // followed by the public key again, and only the first 32 are used as the private
            // seed.
            priv.readBytes();
            byte[] seed = new byte[32];
            System.arraycopy(priv.readBytes(), 0, seed, 0, 32);
            privateKey = KeyFactory.getInstance("Ed25519")
                    .generatePrivate(new EdECPrivateKeySpec(NamedParameterSpec.ED25519, seed));
        } else if (type.equals("ssh-rsa")) {
            // OpenSSH stores RSA as n, e, d, iqmp, p, q. The signed BigInteger constructor reads
            // mpints correctly because a positive mpint has a leading zero when its top bit is
            // set.
            BigInteger n = new BigInteger(priv.readBytes());
            BigInteger e = new BigInteger(priv.readBytes());
            BigInteger d = new BigInteger(priv.readBytes());
            BigInteger iqmp = new BigInteger(priv.readBytes());
            BigInteger p = new BigInteger(priv.readBytes());
            BigInteger q = new BigInteger(priv.readBytes());
            // The file holds no CRT exponents, so they are computed as d mod (p-1) and d mod
            // (q-1). The spec takes p and q before them and iqmp last.
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(n, e, d, p, q,
                    d.mod(p.subtract(BigInteger.ONE)), d.mod(q.subtract(BigInteger.ONE)), iqmp));
        } else if (type.startsWith("ecdsa-sha2-")) {
            // The fields are the curve name (for example "nistp256"), the public point, which is
            // skipped, and the private scalar, read as unsigned.
            String curve = priv.readString();
            priv.readBytes();
            BigInteger s = new BigInteger(1, priv.readBytes());
            privateKey = KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(s, curveSpec(curve)));
        } else {
            throw new FtpException(1040, "Unsupported OpenSSH key type: " + type);
        }
    }

    static ECParameterSpec curveSpec(String sshCurve) throws Exception {
        AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
        // Maps an SSH curve name to the JCA name by keeping the text after "nistp": "nistp384"
        // becomes "384" and then "secp384r1".
        params.init(new ECGenParameterSpec("secp" + sshCurve.substring(5) + "r1"));
        return params.getParameterSpec(ECParameterSpec.class);
    }

    /** Decodes an SSH public key blob (ssh-rsa, ecdsa-sha2-*, ssh-ed25519). */
    static PublicKey decodePublicKey(byte[] blob) throws Exception {
        SftpBuffer buf = new SftpBuffer(blob);
        String type = buf.readString();
        if (type.equals("ssh-rsa")) {
            // An ssh-rsa blob carries e before n, the reverse of RSAPublicKeySpec's argument
            // order.
            BigInteger e = new BigInteger(buf.readBytes());
            BigInteger n = new BigInteger(buf.readBytes());
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
        } else if (type.startsWith("ecdsa-sha2-")) {
            ECParameterSpec spec = curveSpec(buf.readString());
            byte[] q = buf.readBytes();
            // Q is an uncompressed point: one prefix byte, then X and Y of equal length. The
            // prefix is skipped and not checked. For nistp256, a 65-byte Q gives size (65-1)/2 =
            // 32.
            int size = (q.length - 1) / 2;
            ECPoint point = new ECPoint(new BigInteger(1, StringUtils.copyRange(q, 1, size)),
                    new BigInteger(1, StringUtils.copyRange(q, 1 + size, size)));
            return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, spec));
        } else if (type.equals("ssh-ed25519")) {
            byte[] le = buf.readBytes();
            // An Ed25519 key is y in little-endian order with x's parity in the top bit of the
            // last byte. The parity bit is taken out before the bytes are reversed into big-endian
            // and the bit is cleared.
            boolean xOdd = (le[31] & 0x80) != 0;
            byte[] be = new byte[32];
            for (int i = 0; i < 32; i++) {
                be[i] = le[31 - i];
            }
            be[0] &= 0x7f;
            return KeyFactory.getInstance("Ed25519").generatePublic(
                    new EdECPublicKeySpec(NamedParameterSpec.ED25519, new EdECPoint(xOdd, new BigInteger(1, be))));
        }
        // An unknown key type gives null instead of an exception, so a type 10 store then has no
        // public key.
        return null;
    }

    /** Encodes a public key as an SSH public key blob. */
    static byte[] encodePublicKey(PublicKey key) {
        SftpBuffer buf = new SftpBuffer();
        if (key instanceof RSAPublicKey) {
            buf.writeString("ssh-rsa");
            // toByteArray returns two's-complement bytes, which are already in SSH mpint form,
            // including the leading zero when the top bit is set.
            buf.writeBytes(((RSAPublicKey) key).getPublicExponent().toByteArray());
            buf.writeBytes(((RSAPublicKey) key).getModulus().toByteArray());
        } else if (key instanceof ECPublicKey) {
            ECPublicKey ec = (ECPublicKey) key;
            // The curve name is derived from the field size: 256, 384 or 521 bits give nistp256,
            // nistp384 or nistp521.
            int bits = ec.getParams().getCurve().getField().getFieldSize();
            String curve = "nistp" + bits;
            buf.writeString("ecdsa-sha2-" + curve);
            buf.writeString(curve);
            // Rounds bits up to bytes: 521 bits give 66, so Q is 1 + 2*66 = 133 bytes.
            int size = (bits + 7) / 8;
            byte[] q = new byte[1 + 2 * size];
            // The 0x04 prefix marks an uncompressed point, the layout that decodePublicKey
            // expects.
            q[0] = 4;
            fixed(ec.getW().getAffineX(), q, 1, size);
            fixed(ec.getW().getAffineY(), q, 1 + size, size);
            buf.writeBytes(q);
        } else if (key instanceof EdECPublicKey) {
            EdECPoint point = ((EdECPublicKey) key).getPoint();
            byte[] be = new byte[32];
            // The inverse of the decoding above: y is written big-endian into 32 bytes, reversed
            // to little-endian, and x's parity is set in the top bit of the last byte.
            fixed(point.getY(), be, 0, 32);
            byte[] le = new byte[32];
            for (int i = 0; i < 32; i++) {
                le[i] = be[31 - i];
            }
            if (point.isXOdd()) {
                le[31] |= (byte) 0x80;
            }
            buf.writeString("ssh-ed25519");
            buf.writeBytes(le);
        } else {
            throw new FtpException(1040, "Unsupported key type: " + key.getAlgorithm());
        }
        return buf.toByteArray();
    }

    // Writes v unsigned, right aligned in size bytes.
    static void fixed(BigInteger v, byte[] out, int off, int size) {
        // Drops any sign-padding bytes beyond size and right-aligns the rest; the zero bytes
        // already in out fill the left. Example with size 32: a 33-byte array with a leading zero
        // skips one byte, and a 31-byte array lands at off+1.
        byte[] b = v.toByteArray();
        int skip = b.length > size ? b.length - size : 0;
        System.arraycopy(b, skip, out, off + size - (b.length - skip), b.length - skip);
    }

    public PublicKey getPublicKey() {
        // A private key with no public part is reported as an error rather than returned as null.
        // With neither key present, null is returned.
        if (publicKey == null && privateKey != null) {
            throw new FtpException(1040, "The key has no public part; use a store with the public key or certificate.");
        }
        return publicKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /** The SSH public key blob. */
    byte[] getKeyBlob() {
        // Built once on first use. It throws through getPublicKey when only a private key is
        // loaded.
        if (keyBlob == null) {
            keyBlob = encodePublicKey(getPublicKey());
        }
        return keyBlob;
    }

    /** True for a bare key, false for a certificate. */
    public boolean isPlainKey() {
        return certificate == null;
    }

    /**
     * Hex fingerprint with colons of the certificate (DER) or else of the SSH key blob.
     * @param alg "SHA1", "SHA256" or another MessageDigest name; a name it cannot compute gives "" (no fingerprint).
     */
    public String getFingerprint(String alg) {
        try {
            // Names starting with SHA in any case become JCA form: "sha256" gives "SHA-256" and
            // "SHA-1" stays "SHA-1". Other names such as "MD5" pass unchanged.
            String name = alg.toUpperCase().startsWith("SHA") ? "SHA-" + alg.substring(3).replace("-", "") : alg;
            byte[] hash = MessageDigest.getInstance(name)
                    .digest(certificate != null ? certificate.getEncoded() : getKeyBlob());
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Each byte is written as two lowercase hex digits, with a colon between bytes,
                // for example "0a:ff:…".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (Exception e) {
            throw new FtpException(e, 1040, "Cannot compute the fingerprint: " + FtpException.messageOf(e));
        }
    }

    public String getCertValidFrom() {
        // Plain keys have no validity period and give "".
        return certificate == null ? "" : DateFormatter.format(certificate.getNotBefore(), "yyyy-MM-dd HH:mm:ss");
    }

    public String getCertValidTo() {
        return certificate == null ? "" : DateFormatter.format(certificate.getNotAfter(), "yyyy-MM-dd HH:mm:ss");
    }
}
