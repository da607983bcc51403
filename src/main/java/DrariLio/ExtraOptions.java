package DrariLio;

/**
 * Extra options held in field 5 of ConfigOptions.
 */
class ExtraOptions extends TaggedRecord {
}
