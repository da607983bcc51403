/*
 * Maps a JDBC type code from java.sql.Types to two names: the data source's schema type name and
 * the Java class name a JDBC driver returns for it. Both methods group the codes the same way, so
 * a code gets a matching pair, such as Types.SMALLINT giving "int" and java.lang.Integer. Any code
 * that is not listed, such as Types.VARCHAR, Types.CLOB or Types.BLOB, falls to the string case in
 * both methods.
 */
package DrariLio;

import java.sql.Types;

/**
 * Names of the java.sql.Types types: the schema type names of the data source and the Java class names of JDBC.
 */
class SqlTypes {

    /**
     * The schema type name: string, int, long, double, decimal, bool, datetime, date, time or binary.
     */
    public static String getTypeName(int type) {
        // Several codes share one name, so the name alone can't recover the code: TINYINT,
        // SMALLINT and INTEGER all give "int". Any code not listed here, including character, LOB
        // and other types, gives "string".
        switch (type) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return "int";
            case Types.BIGINT:
                return "long";
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return "double";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "decimal";
            case Types.BIT:
            case Types.BOOLEAN:
                return "bool";
            case Types.TIMESTAMP:
                return "datetime";
            case Types.DATE:
                return "date";
            case Types.TIME:
                return "time";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return "binary";
            default:
                return "string";
        }
    }

    /**
     * The groups must stay the same as in getTypeName so that each schema name pairs with its
     * class. The names come from Class.getName, so the binary case gives the JVM array name "[B",
     * not "byte[]".
     */
    public static String getClassName(int type) {
        switch (type) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.class.getName();
            case Types.BIGINT:
                return Long.class.getName();
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.class.getName();
            case Types.NUMERIC:
            case Types.DECIMAL:
                return java.math.BigDecimal.class.getName();
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.class.getName();
            case Types.TIMESTAMP:
                return java.sql.Timestamp.class.getName();
            case Types.DATE:
                return java.sql.Date.class.getName();
            case Types.TIME:
                return java.sql.Time.class.getName();
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return byte[].class.getName();
            default:
                return String.class.getName();
        }
    }
}
