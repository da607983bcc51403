package DrariLio;

/**
 * An item of a BaseList.
 */
interface Item {
}
