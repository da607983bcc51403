package DrariLio;

/**
 * Base of the interfaces that write data to an output.
 */
interface DataWriter {
}
