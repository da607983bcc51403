package DrariLio;

/**
 * The root of the tree of a source added from outside the block; its uses match sources by table name.
 */
interface RootNode {
}
