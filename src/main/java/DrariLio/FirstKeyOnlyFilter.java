package DrariLio;

/**
 * Keeps the first cell of each row only (HBase's FirstKeyOnlyFilter).
 */
class FirstKeyOnlyFilter extends HBaseFilterBase {

    @Override
    public String toJson() {
        return "{\"type\":\"FirstKeyOnlyFilter\"}";
    }
}
