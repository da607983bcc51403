/*
 * Creates crypto engine objects from algorithm names. Each name is checked against a supported
 * set, and anything else throws ApplicationException. Every engine is built with a null second
 * argument.
 */
package DrariLio;

class PlatformCryptoProvider extends CryptoProvider {

  @Override
  public String getName() {
    return "/n software Java Platform Crypto Provider";
  }

  @Override
  public AsymmetricAlgorithm createAsymmetric(String name) throws ApplicationException {
    // Names are checked lowercased, but ecdh and ecdsa are accepted even when absent from the
    // asymmetric set, and the engine receives the name as the caller wrote it.
    if (!asymmetricNames().contains(name.toLowerCase()) && !name.equalsIgnoreCase("ecdh") && !name.equalsIgnoreCase("ecdsa")) {
      throw new ApplicationException("Could not create asymmetric algorithm: \"" + name + "\" not supported.");
    }
    return new AsymmetricEngine(name, null);
  }

  @Override
  public Digest createHash(String name) throws ApplicationException {
    String hashName = name.toLowerCase();
    if (!hashNames().contains(hashName)) {
      throw new ApplicationException("Could not create hash algorithm: \"" + name + "\" not supported.");
    }
    // Accepted names are lowercased, and the SHA-2 short forms then gain a hyphen, so "SHA256"
    // becomes "sha-256"; other accepted names pass through lowercased.
    if ("sha224".equals(hashName)) {
      hashName = "sha-224";
    }
    else if ("sha256".equals(hashName)) {
      hashName =  "sha-256";
    }
    else if ("sha384".equals(hashName)) {
      hashName = "sha-384";
    }
    else if ("sha512".equals(hashName)) {
      hashName = "sha-512";
    }
    return new DigestEngine(hashName, null);
  }

  @Override
  public KeyedHash createKeyedHash(String name) throws ApplicationException {
    String hashName = name.toLowerCase();
    if (!keyedHashNames().contains(hashName)) {
      throw new ApplicationException("Could not create keyed hash algorithm: \"" + name + "\" not supported.");
    }
    return new KeyedHashEngine(hashName, null);
  }

  @Override
  public RandomGenerator createRandom(String name) throws ApplicationException {
    // Only "rng", in any letter case, is supported.
    if (name.toLowerCase().equals("rng")) {
      return new PlatformRandom();
    }
    throw new ApplicationException("Could not create random number generator: \"" + name + "\" not supported.");
  }

  @Override
  public SymmetricAlgorithm createSymmetric(String name) throws ApplicationException {
    String symmetricName = name.toLowerCase();
    // The GCM names are checked before the general set, so they get a GcmCipher whether or not
    // that set lists them.
    if (symmetricName.equals("aes-gcm") || symmetricName.equals("aesgcm")) {
      return new GcmCipher(symmetricName, null);
    }
    else if (symmetricNames().contains(symmetricName)) {
      return new SymmetricEngine(symmetricName, null);
    }
    else {
      throw new ApplicationException("Could not create symmetric algorithm: \"" + name + "\" not supported.");
    }
  }

  public PlatformCryptoProvider() {
  }

}
