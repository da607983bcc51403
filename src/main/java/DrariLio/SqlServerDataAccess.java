package DrariLio;

/**
 * The SQL Server flavour of the JDBC data access layer: a connection opened with the Url setting, which
 * SqlServerBulkCopier loads rows through.
 */
public class SqlServerDataAccess extends JdbcDataAccess {

    public SqlServerDataAccess(DataAccessConnection connection) {
        super(connection);
    }

    @Override
    public String getProductName() {
        return "SQLServerDataAccess";
    }

    @Override
    public String getDatabaseType() {
        return "SQLServer";
    }
}
