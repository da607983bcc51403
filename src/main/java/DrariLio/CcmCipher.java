/*
 * Encrypts or decrypts a byte range of data in place and produces or checks an authentication tag,
 * following the CCM layout. crypt validates the nonce and tag and keys the block cipher and a
 * CbcMac with the same key. On encryption it MACs the plaintext and then encrypts it; on
 * decryption it decrypts first and then MACs the recovered plaintext. computeMac builds the first
 * MAC block and the associated-data header, then feeds the message to a CbcMac that crypt has
 * already initialised, and params.tag is written on encryption and read on decryption.
 */
package DrariLio;

public class CcmCipher extends CipherBase {

    public CcmCipher() throws ApplicationException {
        super();
    }

    static void crypt(CcmParameters params, byte[] data, int i, int j,
    		boolean encrypt) throws ApplicationException {
        if(params.nonce == null
           || params.nonce.length < 7
           || params.nonce.length > 13)
            throw new ApplicationException(
                "Invalid nonce.");
        if(params.tag == null || params.tag.length != params.tagLength)
            throw new ApplicationException(
                "Invalid parameter: tag.");
        // q is the byte width of the length field left beside the nonce in a 16-byte block. A
        // 13-byte nonce gives q = 2, so j must stay below 1 << 16 = 65536; from q = 4 upward any
        // int length fits, and the guard also avoids the int shift 1 << 32.
        int q = 15 - params.nonce.length;
        if(q < 4 && j >= 1 << 8 * q)
            throw new ApplicationException(
                "The data is too large.");
        byte[] cbytes = new byte[16];
        // First counter block: the flags byte holds q - 1, the nonce follows, and the trailing
        // counter bytes start at zero.
        cbytes[0] = (byte)(q - 1 & 7);
        System.arraycopy(params.nonce, 0, cbytes, 1,
        		params.nonce.length);
        AdvancedCipher aes = new AdvancedCipher();
        aes.setKey(params.key);
        aes.setIv(cbytes);
        aes.setMode(6);
        aes.setPadding(1);
        CbcMac cbcMac = new CbcMac(
            new AdvancedCipher(), params.key);
        cbcMac.init();
        int k = i;
        // l serves as the block length in bytes and sizes the padded tag and final-block buffers.
        int l = aes.getBlockSize() / 8;
        if(encrypt)
        {
            BlockCipher ctr = aes.createEncryptor();
            // The MAC must be taken before the loop below, because that loop overwrites the
            // plaintext in data.
            byte[] mac = computeMac(params, cbcMac, data, i, j);
            try
            {
                // The MAC is encrypted with the first keystream block so the data starts at the
                // next one, and params.tag keeps only the first tagLength bytes of it.
                ctr.update(mac, 0,
                        mac.length, mac,
                    0);
            }
            catch(Exception e)
            {
                throw new ApplicationException(e.toString());
            }
            System.arraycopy(mac, 0,
            		params.tag, 0, params.tagLength);
            // Whole blocks are processed in place while more than one block remains, so the last
            // block, full or partial, goes through doFinal. For j = 40 and l = 16, k visits i and
            // i + 16 and leaves 8 bytes.
            for(; k < i + j
                  - l; k += l)
                try
                {
                    ctr.update(data, k,
                            mac.length, data,
                        k);
                }
                catch(Exception e)
                {
                    throw new ApplicationException(e.toString());
                }

            int remaining = (i + j) - k;
            byte lastBlock[];
            if(remaining > 0)
            {
                // The tail is zero-padded to a full block for doFinal, and only the real remaining
                // bytes are copied back.
                byte padded[] = lastBlock = new byte[l];
                System.arraycopy(data, k, padded,
                    0, i + j - k);
            } else
            {
                lastBlock = new byte[0];
            }
            try
            {
                lastBlock = ctr.doFinal(lastBlock, 0,
                    lastBlock.length);
            }
            catch(Exception e)
            {
                throw new ApplicationException(e.toString());
            }
            System.arraycopy(lastBlock, 0, data,
                    k, i + j - k);
        } else
        {
            BlockCipher ctr = aes.createDecryptor();
            byte[] expectedMac = new byte[l];
            try
            {
                // The received tag is zero-padded and decrypted in place with the first keystream
                // block, so expectedMac ends up holding the plain MAC to compare against.
                System.arraycopy(params.tag, 0,
                		expectedMac, 0, params.tagLength);
                ctr.update(expectedMac, 0,
                    expectedMac.length, expectedMac,
                    0);
                // update returns how many bytes it wrote; k advances by that count and the rest is
                // finished through a zero-padded block.
                k += ctr.update(data, i, j,
                		data, i);
                int remaining = (i + j) - k;
                byte[] finalBlock = new byte[l];
                System.arraycopy(data, k, finalBlock,
                    0, remaining);
                byte decryptedTail[] = ctr.doFinal(finalBlock, 0,
                    l);
                System.arraycopy(decryptedTail, 0, data,
                    k, remaining);
            }
            catch(Exception e)
            {
                throw new ApplicationException(e.toString());
            }
            byte[] computedMac = computeMac(params, cbcMac, data, i, j);
            boolean macValid = true;
            // All of the first tagLength bytes are compared before the result is decided.
            for(int idx = 0; idx < params.tagLength; idx++)
                if(computedMac[idx] != expectedMac[idx])
                    macValid = false;

            if(!macValid)
                throw new ApplicationException(
                    "Failed to decrypt. Invalid Mac.");
        }
    }

    static byte[] computeMac(CcmParameters params, CbcMac cbcMac, byte[] data, int i, int j) throws ApplicationException {
        byte[] cbytes = new byte[16];
        boolean hasAad = params.associatedData != null
        	&& params.associatedData.length > 0;
        if(hasAad)
            cbytes[0] |= 64;
        // Flags example: with associated data, tagLength 16 and a 13-byte nonce this gives 64 | (7
        // << 3) | 1 = 121.
        cbytes[0] |= ((params.tagLength - 2) / 2 & 7) << 3;
        cbytes[0] |= (15 - params.nonce.length - 1) & 7;
        System.arraycopy(params.nonce, 0, cbytes, 1,
        		params.nonce.length);
        // Store the message length big-endian at the end of the first block
        int pos = 1;
        // For j = 300 this writes 44 into byte 15 and 1 into byte 14; j = 0 leaves the field zero.
        for(int l = j; l > 0;)
        {
            cbytes[cbytes.length - pos] = (byte)(l & 0xff);
            l >>>= 8;
            pos++;
        }

        cbcMac.update(cbytes, 0,
            cbytes.length, null, 0);
        if(hasAad)
        {
            int k;
            // Associated data under 65280 bytes gets a two-byte length prefix. Longer data is
            // marked by 0xFF 0xFE and a four-byte length, and k counts the prefix bytes.
            if(params.associatedData.length < 65280)
            {
                k = 2;
                cbcMac.update((byte)(params.associatedData.length >> 8));
                cbcMac.update((byte)params.associatedData.length);
            } else
            {
                k = 6;
                cbcMac.update((byte)-1);
                cbcMac.update((byte)-2);
                cbcMac.update((byte)(params.associatedData.length >> 24));
                cbcMac.update((byte)(params.associatedData.length >> 16));
                cbcMac.update((byte)(params.associatedData.length >> 8));
                cbcMac.update((byte)params.associatedData.length);
            }
            cbcMac.update(params.associatedData, 0,
            		params.associatedData.length, null, 0);
            // Prefix plus data is zero-padded to 16 bytes: 20 bytes of data after a 2-byte prefix
            // give k = 6, so 10 zero bytes follow.
            k = (k + params.associatedData.length) % 16;
            if(k != 0)
            {
                for(; k != 16; k++)
                    cbcMac.update((byte)0);

            }
        }
        cbcMac.finish(data, i, j);
        return cbcMac.getMac();
    }
}
