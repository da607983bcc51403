package DrariLio;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Map;
import java.util.Properties;

/**
 * Opens the JDBC connections of a data access through a driver class loaded by name, or through
 * DriverManager when no class is named.
 */
class DriverConnectionFactory {

    private final String driverClass;

    DriverConnectionFactory(String driverClass) {
        this.driverClass = driverClass;
    }

    /**
     * A factory for the driver class; the class must be on the class path.
     */
    static DriverConnectionFactory load(String driverClass) throws Exception {
        Class.forName(driverClass);
        return new DriverConnectionFactory(driverClass);
    }

    Connection connect(String url, Map<String, String> options) throws Exception {
        Properties info = new Properties();
        for (String name : new String[] { "user", "password" }) {
            if (!StringUtils.isEmpty(options.get(name))) {
                info.setProperty(name, options.get(name));
            }
        }
        if (driverClass == null) {
            return DriverManager.getConnection(url, info);
        }
        Driver driver = (Driver) Class.forName(driverClass).getDeclaredConstructor().newInstance();
        Connection connection = driver.connect(url, info);
        if (connection == null) {
            throw new JsonException("DataAccess", "The driver " + driverClass + " does not take the URL " + url.replaceAll("password=[^&;]*", "password=***") + ".");
        }
        return connection;
    }
}
