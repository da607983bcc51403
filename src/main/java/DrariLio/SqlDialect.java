package DrariLio;

import java.util.List;

/**
 * The SQL a data access generates for its database: quoted names and the merge of one table into another.
 * A dialect of a database with its own syntax (SqlAnywhereDialect) renders statement parts and row limits.
 */
class SqlDialect {

    private final IdentifierQuoter quoter;
    private final String productName;

    SqlDialect() {
        this(new IdentifierQuoter("\"%s\"", "?"), null);
    }

    SqlDialect(IdentifierQuoter quoter, String productName) {
        this.quoter = quoter;
        this.productName = productName;
    }

    /**
     * The dialect of a connected database: identifiers quoted with the quote string its driver reports.
     */
    static SqlDialect forDatabase(String quoteString, String productName) {
        String q = quoteString == null ? "" : quoteString.trim();
        return new SqlDialect(new IdentifierQuoter(q + "%s" + q, "?"), productName);
    }

    IdentifierQuoter getQuoter() {
        return quoter;
    }

    String getQuoteChars() {
        return quoter.getQuoteChars();
    }

    /** MariaDB and MySQL merge with INSERT ... ON DUPLICATE KEY UPDATE. */
    boolean supportsMerge() {
        return "MariaDB".equalsIgnoreCase(productName) || "MySQL".equalsIgnoreCase(productName);
    }

    /**
     * Copies every row of source into destination; a row whose unique key the destination already has
     * updates the columns other than those at keyIndexes.
     */
    String buildMergeSql(String source, String destination, List columns, int[] keyIndexes) {
        StringBuilder names = new StringBuilder();
        StringBuilder updates = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            String column = quoter.quote((String) columns.get(i));
            names.append(i == 0 ? "" : ", ").append(column);
            boolean key = false;
            for (int k : keyIndexes) {
                key |= k == i;
            }
            if (!key) {
                updates.append(updates.length() == 0 ? "" : ", ").append(column).append(" = VALUES(").append(column).append(")");
            }
        }
        String sql = "INSERT INTO " + destination + " (" + names + ") SELECT " + names + " FROM " + source;
        if (updates.length() == 0) {
            return sql.replaceFirst("^INSERT ", "INSERT IGNORE ");
        }
        return sql + " ON DUPLICATE KEY UPDATE " + updates;
    }

    public String render(StatementPart part) throws Exception {
        throw new JsonException("SqlDialect", "The statement part " + part.getClass().getSimpleName() + " is not supported.");
    }

    public String renderRowLimit(SelectModifier limit, SelectModifier offset) throws Exception {
        throw new JsonException("SqlDialect", "Row limits are not supported.");
    }
}
