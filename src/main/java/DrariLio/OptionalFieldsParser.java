package DrariLio;

/**
 * Encodes and parses a sequence with an optional leading block and optional
 * trailing tagged blocks.
 */
class OptionalFieldsParser extends TlvBase {

    /** the blocks of the sequence */
    ExplicitTag version = new ExplicitTag(160);
    SerialNumber serial = new SerialNumber();
    AlgorithmIdentifier signature = new AlgorithmIdentifier();
    DistinguishedName issuer = new DistinguishedName();
    Validity validity = new Validity();
    DistinguishedName subject = new DistinguishedName();
    PublicKeyInfo publicKeyInfo = new PublicKeyInfo();
    TlvField issuerUniqueId = new TlvField();
    TlvField subjectUniqueId = new TlvField();
    TlvField extensions = new TlvField();
    private boolean seenTag161 = false;
    private boolean seenTag162 = false;
    private boolean seenTag163 = false;

    public OptionalFieldsParser() {
        // set fixed value
        tag = 48;
        issuerUniqueId.setTag(0x81);
        subjectUniqueId.setTag(0x82);
        extensions.setTag(0xA3);

        issuerUniqueId.setPresent(false);
        subjectUniqueId.setPresent(false);
        extensions.setPresent(false);

	// set required header
        version.inner = new VersionNumber();
    }

    /**
     * serializes the block into the given writer
     */
    @Override
    public void encode(TlvWriter writer) throws FtpException {
        // collect the values into a new writer and write the accumulated
        // data
        TlvWriter localWriter = new TlvWriter();

        // write all the blocks
        if (version.present) {
			version.encode(localWriter);
		}
        serial.encode(localWriter);
        signature.encode(localWriter);
        issuer.encode(localWriter);
        validity.encode(localWriter);
        subject.encode(localWriter);
        publicKeyInfo.encode(localWriter);

        // write the optional fields
        if (issuerUniqueId.isPresent()) {
            issuerUniqueId.setTag(0x81);
            issuerUniqueId.encode(localWriter);
        }

        if (subjectUniqueId.isPresent()) {
            subjectUniqueId.setTag(0x82);
            subjectUniqueId.encode(localWriter);
        }

        if (extensions.isPresent()) {
            extensions.setTag(0xA3);
            extensions.encode(localWriter);
        }

        // set the header tag
        localWriter.wrap(tag);

        // write the accumulated data
        writer.write(localWriter.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] value, int pos) {
        // check parameters
        if (pos >= value.length) {
			return pos;
		}

        // test for main block (this one is optional!)
        if (peekTag(value, pos) == 160) {
            pos = version.decode(value, pos);
        } else if (!version.decoded) {
			// mark the main block as absent
            version.setPresent(false);
        }

        // the required blocks; stop at the first one that was not decoded
        pos = serial.decode(value, pos);

        if (serial.decoded) {
            pos = signature.decode(value, pos);
        } else {
			return pos;
        }

        if (signature.decoded) {
            pos = issuer.decode(value, pos);
        } else {
			return pos;
        }

        if (issuer.decoded) {
            pos = validity.decode(value, pos);
        } else {
			return pos;
        }

        if (validity.decoded) {
            pos = subject.decode(value, pos);
        } else {
            return pos;
        }
        
        if (subject.decoded) {
            pos = publicKeyInfo.decode(value, pos);
        } else {
			return pos;
        }

        if (!publicKeyInfo.decoded) {
            return pos;
        }

        // the tagged blocks are optional.
        // if we have already checked for tag 0x81, do not try for it anymore
        if (!seenTag161) {
            // is there anything left?
            if (pos >= value.length) {
				// there is no data left, completed processing the data
                return pos;
            } else {
				consumeTag161(value, pos);
			}
        }

        if (issuerUniqueId.isPresent()) {
            pos = issuerUniqueId.decode(value, pos);
        }

        // if we have already checked for tag 0x82, do not try for it anymore
        if (!seenTag162) {
            // anything left?
            if (pos >= value.length) {
				// there is no data left, completed processing the data
                return pos;
            } else {
				consumeTag162(value, pos);
			}
        }

        if (subjectUniqueId.isPresent()) {
            pos = subjectUniqueId.decode(value, pos);
        }

        // if we have already checked for tag 163, do not try for it anymore
        if (!seenTag163) {
            // anything left?
            if (pos >= value.length) {
                return pos;
            } else {
				consumeTag163(value, pos);
			}
        }

        if (extensions.isPresent()) {
            pos = extensions.decode(value, pos);
        }

        // consume the end
        return decodeEnd(value, pos);
    }

    private void consumeTag161(byte[] value, int pos) {
        if (peekTag(value, pos) == 0x81) {
            issuerUniqueId.setPresent(true);
        }

        // flag we have checked this tag
        seenTag161 = true;
    }

    private void consumeTag162(byte[] value, int pos) {
        if (peekTag(value, pos) == 0x82) {
            subjectUniqueId.setPresent(true);
        }

        // flag we have checked this tag
        seenTag162 = true;
    }

    private void consumeTag163(byte[] value, int pos) {
        if (peekTag(value, pos) == 163) {
            extensions.setPresent(true);
        }

        // flag we have checked this tag
        seenTag163 = true;
    }

}
