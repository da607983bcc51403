package DrariLio;

/**
 * Keeps the rows whose cell of one column compares as asked with a value; rows without the cell are left out.
 */
class SingleColumnValueFilter extends HBaseFilterBase {

    private final String family;
    private final String qualifier;
    private final String compareOp;
    private final String comparatorType;

    public SingleColumnValueFilter(String family, String qualifier, String compareOp, String comparatorType, String value) {
        this.family = family;
        this.qualifier = qualifier;
        this.compareOp = compareOp;
        this.comparatorType = comparatorType;
        this.value = value;
    }

    @Override
    public String toJson() {
        return "{\"type\":\"SingleColumnValueFilter\",\"op\":\"" + compareOp + "\",\"family\":\""
                + StringUtils.encodeBase64(family) + "\",\"qualifier\":\"" + StringUtils.encodeBase64(qualifier)
                + "\",\"latestVersion\":true,\"ifMissing\":true,\"comparator\":" + comparatorJson(comparatorType, value) + "}";
    }
}
