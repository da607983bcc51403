/*
 * Reads a password-protected key store encoded in DER and keeps its certificates and private keys.
 * load walks the outer structure and checks an HMAC over the protected section. It then decrypts
 * that section with AES-CCM and hands each stored entry to readEntry, which branches to
 * readPrivateKey or readSecretKey. Every key, for the MAC or for decryption, comes from deriveKey,
 * which mixes the password saved by load with a fixed purpose string, so the password must be
 * stored before any derivation. After parsing, the first certificate and the first private key
 * become certificate and privateKey.
 */
package DrariLio;

import java.util.Vector;

class BcfksKeyStore {
        /**
         * The parsed list of Certificate objects
         */
        public Vector certificates = new Vector();
        /**
         * The parsed list of private keys
         */
        public Vector privateKeys = new Vector();

        /**
         * Current encoded data, the original data is kept here
         */
        public byte[] encodedData = Defaults.EMPTY_BYTES;

        /**
         * Certificate built from the first parsed certificate
         */
        public X509Cert certificate = null;

        /**
         * Private key loaded from the first parsed private key
         */
        public PrivateKeyStore privateKey = null;

        /**
         * Set by load before any key is derived; deriveKey reads it for the MAC key and for every
         * decryption key.
         */
        private String password = "";
        /**
         * Holds the algorithm OID of the most recently read private key; each readPrivateKey call
         * overwrites it.
         */
        private String keyAlgorithm = "";

    public void load(byte[] data, String pass) throws FtpException {
            // Null or empty input returns at once and leaves every field, including the stored
            // password, unchanged. Otherwise the password is saved next, because computeMac and
            // decryptAesCcm both derive keys from it.
            if (data == null || data.length == 0)
                return;

            // Initialize variables
            password = pass;


            // Read ASN.1 sequence
            DerReader seq = new DerReader(data);
            seq.decodeSequence();

            int seqCount = seq.count();
            // The outer sequence needs at least two elements: the protected store at index 0 and
            // the MAC block at index 1.
            if (seqCount < 2)
                throw new FtpException(447, "No more data.");

            // Read protection ASN.1 sequence
            seq.child(0).decodeSequence();

            int protCount = seq.child(0).count();
            // The protected store holds exactly two elements: an algorithm identifier and the
            // encrypted store content.
            if (protCount != 2)
                throw new FtpException(447, "No more data.");

            AlgorithmIdentifier protAlg = new AlgorithmIdentifier();
            protAlg.decode(seq.child(0).child(0).getEncoded());
            // Only this one protection OID is accepted; its parameters later give decryptAesCcm
            // the salt, iteration count, key size, nonce and tag length.
            if (!protAlg.algorithm.oid.equals("1.2.840.113549.1.5.13")) {
                throw new FtpException("BCFKS KeyStore cannot recognize protection algorithm.");
            }

            seq.child(0).child(1).decodeSequence();
            // Despite its name, saltValue holds the encrypted store content, which is passed to
            // decryptAesCcm as the data to decrypt.
            byte[] saltValue = seq.child(0).child(1).getBytes();

            // Read MAC ASN.1 sequence
            seq.child(1).decodeSequence();

            int macCount = seq.child(1).count();
            // The MAC block holds exactly three elements: the HMAC algorithm identifier, the key
            // derivation identifier and the stored MAC value.
            if (macCount != 3)
                throw new FtpException(447, "No more data.");

            AlgorithmIdentifier macAlg = new AlgorithmIdentifier();
            macAlg.decode(seq.child(1).child(0).getEncoded());
            String macOid = macAlg.algorithm.oid;

            AlgorithmIdentifier macPbkdf = new AlgorithmIdentifier();
            macPbkdf.decode(seq.child(1).child(1).getEncoded());

            seq.child(1).child(2).decodeSequence();
            // The MAC is computed over the raw encoding of the whole protected element at index 0
            // and compared with the stored value before anything is decrypted, so a wrong password
            // or altered bytes end the load here.
            boolean mac = StringUtils.bytesEqual(seq.child(1).child(2).getBytes(), computeMac(seq.child(0).rawData, macOid, macPbkdf));
            if (!mac) {
                throw new FtpException("BCFKS KeyStore corrupted: MAC calculation failed.");
            }

            byte[] storeSequence = null;
            // The purpose string is mixed into key derivation, so the store, each private key,
            // each secret key and the MAC get different keys from the same password.
            storeSequence = decryptAesCcm(saltValue, "STORE_ENCRYPTION", protAlg.parameters);
            if (storeSequence == null) {
                throw new FtpException("Decrypted failed.");
            }

            // Process decrypted data
            DerReader seq2 = new DerReader(storeSequence);
            // Decrypted content has the version at index 0, the store type at 2, properties at 3
            // and the entry sequence at 4; the first three are decoded but their values are not
            // kept.
            seq2.decodeSequence();

            // Read store version
            seq2.child(0).getInt();

            // Read store type
            StringUtils.decodeUtf8(seq2.child(2).getBytes());


            // Read store properties - ignore them
            StringUtils.decodeUtf8(seq2.child(3).getBytes());

            // Read stored entries
            seq2.child(4).decodeSequence();

            // Each entry is decoded as a sequence before readEntry reads its fields by index.
            for (int i = 0; i < seq2.child(4).count(); i++) {
                seq2.child(4).child(i).decodeSequence();
                readEntry(seq2.child(4).child(i));
            }

            // encodedData is replaced only after every entry has parsed, so an exception above
            // keeps the previous value.
            this.encodedData = data;
            // The lists are appended to and never cleared, so index 0 is the first certificate
            // parsed since construction; with no certificate at all, load throws.
            this.certificate = this.certificates.size() == 0 ? null : new X509Cert(((CertificateBlock) this.certificates.get(0)).getEncoded());
            if (this.certificate == null) {
                throw new FtpException("error");
            }
            this.privateKey = new PrivateKeyStore();
            // privateKeys holds PEM text, which KeyLoader.loadPrivateKey reads into the new
            // PrivateKeyStore.
            KeyLoader.loadPrivateKey(this.privateKey, (String) this.privateKeys.get(0));
            return;
        }

        private void readEntry(DerReader key) throws FtpException {
            // Entry layout: type at index 0, three text fields at 1 to 3 that are decoded but not
            // kept, the encoded payload at 4 and an optional text field at 5.
            int entryType = key.child(0).getInt();

            StringUtils.decodeUtf8(key.child(1).getBytes());
            StringUtils.decodeUtf8(key.child(2).getBytes());
            StringUtils.decodeUtf8(key.child(3).getBytes());

            String keyAlias = "";
            byte[] secKeyData = key.child(4).getBytes();

            if (key.count() == 6) {
                StringUtils.decodeUtf8(key.child(5).getBytes());
            }

            // Types 1 and 3 carry an encrypted private key followed by its certificate sequence;
            // types 2 and 4 carry a secret key; any other type throws.
            if (entryType == 1 || entryType == 3) {
                DerReader ekSeq = new DerReader(secKeyData);
                ekSeq.decodeSequence();
                ekSeq.child(0).decodeSequence();
                readPrivateKey(ekSeq.child(0));
                ekSeq.child(1).decodeSequence();
                // Certificates are appended after the entry's key is read, in the order stored.
                for (int i = 0; i < ekSeq.child(1).count(); i++) {
                    CertificateBlock cert = new CertificateBlock();
                    cert.decode(ekSeq.child(1).child(i).getEncoded());
                    this.certificates.add(cert);
                }
            } else {
                if (entryType == 2 || entryType == 4) {
                    DerReader ekSeq = new DerReader(secKeyData);
                    ekSeq.decodeSequence();
                    readSecretKey(ekSeq);
                } else {
                    throw new FtpException("BCFKS KeyStore unable to recover secret key: type not recognized");
                }
            }

        }

        /**
         * Decrypts a secret key with the SECRET_KEY_ENCRYPTION purpose after checking the same
         * protection OID; the name and bytes inside are read but not stored anywhere.
         */
        private void readSecretKey(DerReader key) throws FtpException {
            AlgorithmIdentifier secAlg = new AlgorithmIdentifier();
            secAlg.decode(key.child(0).getEncoded());
            if (!secAlg.algorithm.oid.equals("1.2.840.113549.1.5.13")) {
                throw new FtpException("BCFKS KeyStore cannot recognize protection algorithm.");
            }

            byte[] skData = decryptAesCcm(key.child(1).getBytes(), "SECRET_KEY_ENCRYPTION", secAlg.parameters);
            DerReader skSeq = new DerReader(skData);
            skSeq.decodeSequence();
            skSeq.child(0).getString();
            skSeq.child(1).getBytes();

        }

        private void readPrivateKey(DerReader key) throws FtpException {
            AlgorithmIdentifier privAlg = new AlgorithmIdentifier();
            privAlg.decode(key.child(0).getEncoded());
            if (!privAlg.algorithm.oid.equals("1.2.840.113549.1.5.13")) {
                throw new FtpException("BCFKS KeyStore cannot recognize protection algorithm.");
            }

            // The private key is decrypted with its own purpose string, using parameters from this
            // entry's algorithm identifier.
            byte[] pkData = decryptAesCcm(key.child(1).getBytes(), "PRIVATE_KEY_ENCRYPTION", privAlg.parameters);
            PrivateKeyInfo kif = new PrivateKeyInfo();
            kif.decode(pkData);
            this.keyAlgorithm = kif.keyAlgorithm.algorithm.oid;
            // The key is kept as PEM text labelled PRIVATE KEY, the form load later passes to
            // KeyLoader.loadPrivateKey.
            this.privateKeys.add(StringUtils.decodeUtf8(StringUtils.toPem(kif.getEncoded(), "PRIVATE KEY")));
            return;

        }

        /**
         * Compute MAC from HMAC algorithm
         *
         * @param data     - actual data to MAC
         * @param hmacOid  - HMAC algorithm identifier
         * @param pbkdfAlg - PBKDF2 algorithm
         * @return bytes of MAC
         */
        private byte[] computeMac(byte[] data, String hmacOid, AlgorithmIdentifier pbkdfAlg) {
            int keySize = 0;
            AlgorithmIdentifier pbkdfParam = new AlgorithmIdentifier();
            // Only this key derivation OID is accepted for the MAC; the check sits outside the
            // try, so its exception reaches load.
            if (!pbkdfAlg.algorithm.oid.equals("1.2.840.113549.1.5.12")) {
                throw new FtpException("BCFKS KeyStore: unrecognized MAC PBKD.");
            }

            DerReader params = new DerReader(pbkdfAlg.parameters.getEncoded());
            params.decodeSequence();
            byte[] salt = params.child(0).getBytes();
            int iterations = params.child(1).getInt();
            // The derivation parameters hold the salt and the iteration count. They then hold
            // either the PRF identifier (three elements) or a key size followed by the PRF (four
            // elements). With three elements, keySize stays 0.
            if (params.count() == 3) {
                pbkdfParam.decode(params.child(2).getEncoded());
            } else {
                if (params.count() == 4) {
                    keySize = params.child(2).getInt();
                    pbkdfParam.decode(params.child(3).getEncoded());
                }
            }
            try {
                // Only the OID mapped here to HMACSHA512 is supported; the exception for any other
                // OID, and any failure in derivation or HMAC, is caught and the method returns
                // null.
                if (hmacOid.equals("1.2.840.113549.2.11")) {
                    byte[] key = deriveKey("INTEGRITY_CHECK", salt, iterations, keySize, pbkdfParam.algorithm.oid);
                    return CryptoUtils.hmac("HMACSHA512", key, data);
                }
                throw new FtpException("HMAC algorithm \"" + hmacOid + "\" is not supported.");
            } catch (Exception ex) {
                return null;
            }
        }

    private byte[] decryptAesCcm(byte[] data, String purpose, TlvBase aesAlg) {
            byte[] salt = null;
            byte[] key = null;
            int iterations = 0;
            // Defaults of a 32-byte key and a 12-byte tag apply when the parameters below lack
            // those fields.
            int keySize = 32;
            AlgorithmIdentifier pbkdfP = new AlgorithmIdentifier();
            byte[] nonce = null;
            int macLen = 12;

            DerReader params = new DerReader(aesAlg.getEncoded());
            params.decodeSequence();

            // Index 0 holds the key derivation identifier; salt and iterations are read only when
            // its OID matches, and the PRF identifier sits at index 2, or at index 3 when a key
            // size is given.
            if (params.child(0).child(0).getString().equals("1.2.840.113549.1.5.12")) {
                salt = params.child(0).child(1).child(0).getBytes();
                iterations = params.child(0).child(1).child(1).getInt();

                if (params.child(0).child(1).count() == 3) {
                    pbkdfP.decode(params.child(0).child(1).child(2).getEncoded());
                } else {
                    if (params.child(0).child(1).count() == 4) {
                        keySize = params.child(0).child(1).child(2).getInt();
                        pbkdfP.decode(params.child(0).child(1).child(3).getEncoded());
                    }
                }
            }

            // Index 1 holds the cipher identifier; for this OID its parameters give the nonce and
            // the tag length.
            if (params.child(1).child(0).getString().equals("2.16.840.1.101.3.4.1.47")) {
                nonce = params.child(1).child(1).child(0).getBytes();
                macLen = params.child(1).child(1).child(1).getInt();
            }

            key = deriveKey(purpose, salt, iterations, keySize, pbkdfP.algorithm.oid);
            // The same nonce goes to init and to setAeadParameters with empty associated data; any
            // exception from the cipher gives null.
            try {
                CryptoUtils cipher = new CryptoUtils();
                cipher.init("aes-ccm", key, nonce, true, 2, 1);
                byte[] macData = new byte[0];
                cipher.setAeadParameters(nonce, macLen, macData);
                return cipher.process(data, 0, data.length, true);
            } catch (Exception eze) {
                return null;
            }
        }

        /**
         * Perform actual key derivation needed for encryption or MAC verification
         *
         * @param purpose - the purpose of the derivation
         * @param salt    - salt value
         * @param counter - number of iterations
         * @param keySize - size of generated key
         * @param oid     - algorithm used for derivation
         * @return byte[] - derived key
         */
        private byte[] deriveKey(String purpose, byte[] salt, int counter, int keySize, String oid) {
            // The derivation input is the password's UTF-16 bytes followed by the purpose's, each
            // with a trailing zero character; for password "ab" and purpose "INTEGRITY_CHECK" that
            // is 6 + 32 = 38 bytes.
            byte[] tmpPass = toUtf16Bytes(this.password);
            byte[] purposeBytes = toUtf16Bytes(purpose);
            byte[] result = new byte[tmpPass.length + purposeBytes.length];

            System.arraycopy(tmpPass, 0, result, 0, tmpPass.length);
            System.arraycopy(purposeBytes, 0, result, tmpPass.length, purposeBytes.length);

            // The PRF OID picks HMACSHA512 or HMACSHA3_512; any other OID, or a failure in
            // derivation, returns null.
            if (oid.equals("1.2.840.113549.2.11")) {
                try {
                    return CryptoUtils.deriveKey("HMACSHA512", result, salt, counter, keySize);
                } catch (Exception ex) {
                    return null;
                }

            }
            if (oid.equals("2.16.840.1.101.3.4.2.16")) {
                try {
                    return CryptoUtils.deriveKey("HMACSHA3_512", result, salt, counter, keySize);
                } catch (Exception ex) {
                    return null;
                }
            }
            return null;
        }


        /**
         * Convert String to array of bytes in UTF-16 format, with a trailing zero character
         */
        public static byte[] toUtf16Bytes(String str) {
            // A null str throws NullPointerException at length().
            if (str.length() > 0) {
                // Two bytes per char plus two zero bytes at the end: "ab" gives 00 61 00 62 00 00.
                // An empty string returns an empty array with no terminator.
                byte[] byteArray = new byte[(str.length() + 1) * 2];

                for (int i = 0; i != str.length(); i++) {
                    // The high byte comes first. Chars are UTF-16 code units, so a character
                    // outside the basic plane is written as its two surrogates.
                    byteArray[i * 2] = (byte) (str.charAt(i) >>> 8);
                    byteArray[i * 2 + 1] = (byte) str.charAt(i);
                }
                return byteArray;
            } else {
                return new byte[0];
            }
        }
    }
