/*
 * Builds the JSON form of a filter that keeps a cell only when both its family and its qualifier
 * match.
 */
package DrariLio;

/**
 * Keeps the cells of one column, family:qualifier, of each row.
 */
class ColumnNameFilter extends HBaseFilterBase {

    private final String family;
    private final String qualifier;

    public ColumnNameFilter(String family, String qualifier) {
        this.family = family;
        this.qualifier = qualifier;
    }

    @Override
    public String toJson() {
        // A MUST_PASS_ALL FilterList requires both an EQUAL FamilyFilter and an EQUAL
        // QualifierFilter, each with a BinaryComparator built by comparatorJson.
        return "{\"type\":\"FilterList\",\"op\":\"MUST_PASS_ALL\",\"filters\":["
                + "{\"type\":\"FamilyFilter\",\"op\":\"EQUAL\",\"comparator\":" + comparatorJson("BinaryComparator", family) + "},"
                + "{\"type\":\"QualifierFilter\",\"op\":\"EQUAL\",\"comparator\":" + comparatorJson("BinaryComparator", qualifier) + "}]}";
    }
}
