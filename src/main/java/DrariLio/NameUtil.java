package DrariLio;

/**
 * Tells the system tables of the driver from the tables of the data source.
 */
class NameUtil {

    public static boolean isSpecialTable(String catalog, String schema, String table) {
        return table != null && table.toLowerCase().startsWith("sys_");
    }
}
