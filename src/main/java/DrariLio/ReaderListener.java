package DrariLio;

/**
 * Is told of each row a ScriptReader reads.
 */
interface ReaderListener extends RowHandler {
}
