package DrariLio;

import java.util.List;

/**
 * Counts the rows of the table a query reads with a key-only scan (FirstKeyOnlyFilter and KeyOnlyFilter: one cell
 * of each row, without its value), read page by page as the engine's scans are (HBaseCellSetReader, Pagesize).
 */
class HBaseRowCounter implements RowCounter {

    @Override
    public int count(DriverConnection conn, ResponseHandler tableDef) throws Exception {
        return countRows(conn, tableDef, null);
    }

    /**
     * The rows that have a cell in any of the columns (rows of DriverConnection.getColumns); the row key is in all.
     */
    @Override
    public int countWithColumns(DriverConnection conn, ResponseHandler tableDef, List<RequestParam> targetColumns)
            throws Exception {
        FilterList any = new FilterList();
        any.setOperator(1);
        for (RequestParam column : targetColumns) {
            if ("true".equalsIgnoreCase(column.get("IsKey"))) {
                return count(conn, tableDef);
            }
            String[] field = StringUtils.defaultIfEmpty(column.get("other:sourcefield"), column.get("ColumnName")).split(":", 2);
            any.addFilter(new ColumnNameFilter(field[0], field.length > 1 ? field[1] : ""));
        }
        return countRows(conn, tableDef, any);
    }

    private int countRows(DriverConnection conn, ResponseHandler tableDef, HBaseFilterBase columns) throws Exception {
        JoinNode query = tableDef.getQuery().getBody();
        TableMeta table = conn.getEngine().getSchemaProvider().getReferencedTables(query).get(query.getTableName().toLowerCase());
        FilterList filter = new FilterList();
        filter.addFilter(columns);
        filter.addFilter(new FirstKeyOnlyFilter());
        filter.addFilter(new KeyOnlyFilter());
        RequestParam input = new RequestParam();
        input.set("TableName", table.getName());
        input.set("ScannerFilter", filter.toJson());
        int count = 0;
        String last = null;
        while (true) {
            if (conn.getEngine().isCancelled()) {
                throw new QueryCancelledException();
            }
            List<RequestParam> page = conn.execute(new HBaseCellSetReader(), input);
            if (page.isEmpty()) {
                return count;
            }
            for (RequestParam row : page) {
                // a row a page ends inside goes on in the next page
                if (!row.get("rowkey").equals(last)) {
                    count++;
                    last = row.get("rowkey");
                }
            }
            input.set("url", page.get(0).get("url"));
        }
    }
}
