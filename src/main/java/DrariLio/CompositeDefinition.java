package DrariLio;

/**
 * The definition of a composite in a schema file: element references, masks and syntax rules.
 */
class CompositeDefinition extends SegmentDefinition {
}
