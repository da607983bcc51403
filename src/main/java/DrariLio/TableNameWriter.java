package DrariLio;

/**
 * Writes a table reference as its quoted catalog, schema and table parts joined by dots; parts that are
 * not set are left out.
 */
class TableNameWriter {

    private IdentifierQuoter quoter = new IdentifierQuoter("%s", "?");

    static TableNameWriter create() {
        return new TableNameWriter();
    }

    TableNameWriter setQuoter(IdentifierQuoter quoter) {
        this.quoter = quoter;
        return this;
    }

    String write(ColumnRef table) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { table.getCatalog(), table.getSchema(), table.getTable() }) {
            if (!StringUtils.isEmpty(part)) {
                sb.append(sb.length() == 0 ? "" : ".").append(quoter.quote(IdentifierNames.normalize(part, quoter)));
            }
        }
        return sb.toString();
    }
}
