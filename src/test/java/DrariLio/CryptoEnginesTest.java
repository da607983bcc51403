/*
 * Checks the program's own digest and cipher code against the JDK or published vectors. It also
 * covers the provider's lookup of engines by name, sharing a running hash between wrappers, and
 * zero padding of a stream to whole blocks.
 */
package DrariLio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CryptoEnginesTest {

    /**
     * Spaces are allowed so long hex strings can be grouped.
     */
    static byte[] hex(String s) {
        return StringUtils.hexToBytes(s.replace(" ", ""));
    }

    /**
     * Both ends are included and values are cut to a byte, so range(0xC0, 0xCF) gives 16 bytes.
     */
    static byte[] range(int from, int to) {
        byte[] b = new byte[to - from + 1];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (from + i);
        }
        return b;
    }

    @Test
    void sha1MatchesTheJdkAndObeysThePolicySwitch() throws Exception {
        Random random = new Random(1);
        Sha1Digest sha1 = new Sha1Digest();
        // The lengths sit around SHA-1's 64-byte block and its 56-byte padding limit, where the
        // length field no longer fits in the last block.
        for (int len : new int[]{0, 1, 55, 56, 63, 64, 65, 1000, 100000}) {
            byte[] data = new byte[len];
            random.nextBytes(data);
            assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), sha1.computeHash(data), "length " + len);
        }
        // A global switch, so it is restored in finally to keep other tests unaffected.
        Defaults.sha1Enabled = false;
        try {
            assertEquals(702, assertThrows(FtpException.class, () -> sha1.computeHash(new byte[1])).getCode());
        } finally {
            Defaults.sha1Enabled = true;
        }
    }

    @Test
    void rc4KeystreamMatchesThePublishedVectorAndTheJdk() throws Exception {
        Rc4Generator rc4 = new Rc4Generator();
        rc4.setKey("Key".getBytes());
        byte[] stream = new byte[9];
        rc4.nextBytes(stream);
        byte[] plain = "Plaintext".getBytes();
        // XORing the keystream with the plaintext gives the ciphertext, which is compared with the
        // vector.
        for (int i = 0; i < 9; i++) {
            stream[i] ^= plain[i];
        }
        assertArrayEquals(hex("BBF316E8D940AF0AD3"), stream);
        Cipher jdk = Cipher.getInstance("ARCFOUR");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("Secret".getBytes(), "ARCFOUR"));
        rc4.setKey("Secret".getBytes());
        byte[] ours = new byte[300];
        // Encrypting zeros yields the raw keystream, so both outputs must be equal for the key.
        rc4.crypt(ours);
        assertArrayEquals(jdk.doFinal(new byte[300]), ours);
    }

    @Test
    void ccmEncryptsRfc3610Vector1AndRejectsABadTag() throws Exception {
        CcmParameters p = new CcmParameters();
        p.key = range(0xC0, 0xCF);
        p.nonce = hex("00000003020100A0A1A2A3A4A5");
        p.associatedData = range(0, 7);
        p.tagLength = 8;
        p.tag = new byte[8];
        byte[] data = range(8, 0x1E);
        // Encrypts in place and writes the tag into p.tag.
        CcmCipher.crypt(p, data, 0, data.length, true);
        assertArrayEquals(hex("588C979A61C663D2F066D0C2C0F989806D5F6B61DAC384"), data);
        assertArrayEquals(hex("17E8D12CFDF926E0"), p.tag);
        // Decryption checks the tag and restores the plaintext.
        CcmCipher.crypt(p, data, 0, data.length, false);
        assertArrayEquals(range(8, 0x1E), data);
        // A one-bit change in the tag must make decryption throw.
        p.tag[0] ^= 1;
        assertThrows(ApplicationException.class, () -> CcmCipher.crypt(p, data, 0, data.length, false));
    }

    @Test
    void chachaStreamMatchesTheJdk() throws Exception {
        byte[] key = range(1, 32);
        byte[] nonce = range(40, 47);
        byte[] data = new byte[200];
        new Random(2).nextBytes(data);
        Cipher jdk = Cipher.getInstance("ChaCha20");
        byte[] ietfNonce = new byte[12];
        // The 8-byte nonce fills the last 8 bytes of the 12-byte IETF nonce, after four zero
        // bytes, and both sides start at block counter 7.
        System.arraycopy(nonce, 0, ietfNonce, 4, 8);
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new ChaCha20ParameterSpec(ietfNonce, 7));
        byte[] expected = jdk.doFinal(data);
        CtrStreamCipher ours = new CtrStreamCipher(key, nonce, 0, 64, 7, 20);
        ours.crypt(data, 0, 100);
        // The split at 100 is not a multiple of the 64-byte block, so keystream state must carry
        // over mid-block between calls.
        ours.crypt(data, 100, 100);
        assertArrayEquals(expected, data);
    }

    @Test
    void cast128EncryptsTheRfc2144Vectors() throws Exception {
        String[][] vectors = {{"0123456712345678234567893456789A", "238B4FE5847E44B2"},
                {"01234567123456782345", "EB6A711A2C02271B"}};
        for (String[] v : vectors) {
            KeyStreamCipher cast = new KeyStreamCipher(hex(v[0]), new byte[8], 0, 8, 8);
            // The block is set directly, and generateBlock encrypts it in place; the second key is
            // 10 bytes long.
            cast.block = hex("0123456789ABCDEF");
            cast.generateBlock();
            assertArrayEquals(hex(v[1]), cast.block, v[0]);
        }
    }

    @Test
    void platformProviderMakesEnginesByName() throws Exception {
        PlatformCryptoProvider provider = new PlatformCryptoProvider();
        byte[] abc = "abc".getBytes();
        // Names are given in the provider's own spelling, not the JDK's.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(abc), provider.createHash("SHA256").computeHash(abc));
        KeyedHash hmac = provider.createKeyedHash("hmac-sha256");
        hmac.setKey("k".getBytes());
        Mac jdk = Mac.getInstance("HmacSHA256");
        jdk.init(new SecretKeySpec("k".getBytes(), "HmacSHA256"));
        assertArrayEquals(jdk.doFinal(abc), hmac.computeHash(abc));

        SymmetricAlgorithm gcm = provider.createSymmetric("aes-gcm");
        gcm.setKey(range(1, 16));
        gcm.setIv(range(1, 12));
        byte[] sealed = gcm.createEncryptor().doFinal(abc, 0, 3);
        // GCM output is the 3 ciphertext bytes plus a 16-byte tag.
        assertEquals(3 + 16, sealed.length);
        assertArrayEquals(abc, gcm.createDecryptor().doFinal(sealed, 0, sealed.length));
        // names are taken in any case: AES (CBC, PKCS#5) as the JDK's, an RSA key pair that signs and verifies
        SymmetricAlgorithm aes = provider.createSymmetric("AES");
        aes.setKey(range(1, 16));
        aes.setIv(range(1, 16));
        Cipher jdkAes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        jdkAes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(range(1, 16), "AES"), new IvParameterSpec(range(1, 16)));
        assertArrayEquals(jdkAes.doFinal(abc), aes.createEncryptor().doFinal(abc, 0, 3));
        AsymmetricAlgorithm rsa = provider.createAsymmetric("RSA");
        rsa.generateKeyPair(2048);
        assertTrue(rsa.verify(abc, rsa.sign(abc)));

        byte[] random = new byte[32];
        provider.createRandom("rng").nextBytes(random);
        assertFalse(java.util.Arrays.equals(new byte[32], random));
        // Unknown names throw ApplicationException.
        assertThrows(ApplicationException.class, () -> provider.createHash("sha3"));
        assertThrows(ApplicationException.class, () -> provider.createSymmetric("rot13"));
    }

    @Test
    void cipherWrapperHashesByAlgorithmId() throws Exception {
        CipherWrapper wrapper = new CipherWrapper();
        wrapper.initEngine(3);
        wrapper.update("ab".getBytes());
        CipherWrapper copy = new CipherWrapper();
        // The copy attaches to the engine after "ab". The assertions expect each side to finish on
        // its own data, giving the digests of "abc" and "abx".
        copy.attachEngine(wrapper.engine);
        wrapper.finish("c".getBytes());
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("abc".getBytes()), wrapper.getOutput());
        copy.finish("x".getBytes());
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("abx".getBytes()), copy.getOutput());
    }

    @Test
    void paddedStreamZeroPadsToWholeBlocks() throws Exception {
        byte[] padded = new PaddedInputStream(new ByteArrayInputStream(range(1, 20)), true).readAllBytes();
        // With padding on, 20 bytes become 32: the source bytes first, zeros after.
        assertEquals(32, padded.length);
        assertEquals(20, padded[19]);
        assertEquals(0, padded[31]);
        // With padding off, the data passes through unchanged.
        assertEquals(20, new PaddedInputStream(new ByteArrayInputStream(range(1, 20)), false).readAllBytes().length);
        // short reads of the source (5 at a time; 10 then 30) are no end of it: 40 bytes, then 8 zeros
        InputStream fiveAtATime = new FilterInputStream(new ByteArrayInputStream(range(1, 40))) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 5));
            }
        };
        for (InputStream source : new InputStream[]{fiveAtATime, new SequenceInputStream(
                new ByteArrayInputStream(range(1, 10)), new ByteArrayInputStream(range(11, 40)))}) {
            // Each source must give its 40 bytes followed by 8 zeros.
            assertArrayEquals(Arrays.copyOf(range(1, 40), 48), new PaddedInputStream(source, true).readAllBytes());
        }
    }
}
