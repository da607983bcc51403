package DrariLio;

/**
 * Takes back the pages of rows it handed out once they have been read.
 */
interface ResultOwner {

    void release(RowPage page);
}
