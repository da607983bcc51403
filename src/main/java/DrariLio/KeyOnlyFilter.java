package DrariLio;

/**
 * Returns the cells of each row without their values (HBase's KeyOnlyFilter).
 */
class KeyOnlyFilter extends HBaseFilterBase {

    @Override
    public String toJson() {
        return "{\"type\":\"KeyOnlyFilter\"}";
    }
}
