/*
 * Stand-in for the SQL Anywhere JDBC driver (sap.jdbc4.sqlanywhere.IDriver), which no registry serves.
 * It takes "jdbc:sqlanywhere:eng=NAME;..." URLs and opens an in-memory H2 database of that name, whose
 * SYS schema holds views like SQL Anywhere's catalog views (made by stubs/sqlanywhere-sys.sql, or the
 * file the system property sqlanywhere.sysviews names), so that a data access's own SQL runs there.
 */
package sap.jdbc4.sqlanywhere;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class IDriver implements Driver {

    private static final String PREFIX = "jdbc:sqlanywhere:";

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String name = "sqlanywhere";
        for (String part : url.substring(PREFIX.length()).split(";")) {
            if (part.toLowerCase().startsWith("eng=")) {
                name = part.substring(4);
            }
        }
        String script = System.getProperty("sqlanywhere.sysviews", "stubs/sqlanywhere-sys.sql");
        return new org.h2.Driver().connect("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM '"
                + script.replace("'", "''") + "'", new Properties());
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 17;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
