package DrariLio;

import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.spec.GCMParameterSpec;

/** AES-GCM: the IV is the nonce; encryption appends the 16-byte tag, decryption checks it. */
class GcmCipher extends SymmetricEngine {

    GcmCipher(String name, Provider provider) throws ApplicationException {
        super("aes", provider);
    }

    @Override
    protected String transformation() {
        return "AES/GCM/NoPadding";
    }

    @Override
    protected AlgorithmParameterSpec parameters() {
        return new GCMParameterSpec(128, iv);
    }
}
