package DrariLio;

/**
 * A TBSCertificate, read by OptionalFieldsParser.
 */
class TbsCertificate extends OptionalFieldsParser {
}
