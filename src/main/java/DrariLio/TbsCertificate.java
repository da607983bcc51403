package DrariLio;

/**
 * A TBSCertificate, read by OptionalFieldsParser, with readable names for its blocks.
 */
class TbsCertificate extends OptionalFieldsParser {
    final SerialNumber serial = secondBlock;
    final DistinguishedName subject = sixthBlock;
    final PublicKeyInfo publicKeyInfo = seventhBlock;
}
