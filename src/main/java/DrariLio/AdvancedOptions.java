package DrariLio;

/**
 * Advanced options held in field 6 of ConfigOptions.
 */
class AdvancedOptions extends TaggedRecord {
}
