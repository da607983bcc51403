package DrariLio;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The connection settings of a data access (JdbcDataAccess): server, port, database, user, password, or
 * a JDBC url; names are kept in lower case.
 */
public class DataAccessConnection {

    private final HashMap<String, String> options = new HashMap<String, String>();

    public DataAccessConnection(Map<String, String> settings) {
        for (Map.Entry<String, String> e : settings.entrySet()) {
            options.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
        }
    }

    public HashMap<String, String> getOptions() {
        return new HashMap<String, String>(options);
    }

    /** The database the settings name (the catalog of the tables a sync writes). */
    public String getCatalog() {
        return options.get("database");
    }

    public String getSchema() {
        return options.get("schema");
    }

    public String getOption(String name) {
        return options.get(name.toLowerCase(Locale.ROOT));
    }
}
