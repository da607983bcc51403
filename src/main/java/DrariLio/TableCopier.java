package DrariLio;

class TableCopier {

    /**
     * Copies a table: a table like source named destination (the data access's createTempTable), then
     * its rows.
     */
    static void copyTable(JdbcDataAccess access, ColumnRef source, ColumnRef destination) throws Exception {
        access.createTempTable(source, destination, false, null);
        String sql = "INSERT INTO " + access.formatTableName(destination) + " SELECT * FROM " + access.formatTableName(source);
        access.execute(new ResponseHandler(new SqlStatement(sql, null, ParseState.UNPARSED), 1), null, 0);
    }
}
