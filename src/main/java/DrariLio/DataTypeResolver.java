package DrariLio;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.Locale;

/**
 * Maps a generic type (a java.sql.Types name with its length, precision and scale) to the type a
 * database creates for it, such as VARCHAR(2000) to LONGTEXT.
 */
interface DataTypeResolver {

    /**
     * The database's type for the generic type, as "NAME" or "NAME(p)" or "NAME(p, s)"; a size of -1 is not given.
     */
    String mapType(String typeName, int length, int precision, int scale, boolean searchable) throws Exception;

    /** The java.sql.Types code of a type name (INT is INTEGER), Types.OTHER for a name JDBC does not have. */
    static int getTypeCode(String typeName) {
        String name = typeName.trim().toUpperCase(Locale.ROOT);
        try {
            return JDBCType.valueOf(name.equals("INT") ? "INTEGER" : name).getVendorTypeNumber();
        } catch (IllegalArgumentException e) {
            return Types.OTHER;
        }
    }

    /** Whether values of the type can be compared in a WHERE clause (long text and binaries cannot). */
    static boolean isSearchable(int type) {
        return type != Types.LONGVARCHAR && type != Types.LONGNVARCHAR && type != Types.LONGVARBINARY
                && type != Types.BLOB && type != Types.CLOB && type != Types.NCLOB;
    }

    /** Whether the type takes a length alone (text and binary types) rather than a precision and scale. */
    static boolean hasLengthOnly(int type) {
        return type == Types.CHAR || type == Types.VARCHAR || type == Types.NCHAR || type == Types.NVARCHAR
                || type == Types.BINARY || type == Types.VARBINARY;
    }

    /**
     * Splits "NAME(a, b)" into { NAME, a, b } and "NAME" into { NAME, "", "" }; "NAME(a)" gives { NAME, a, a }
     * when a is a length (a text or binary type), else { NAME, a, "" }.
     */
    static String[] splitTypeSpec(String spec, int length, int precision, int scale) {
        int open = spec.indexOf('(');
        if (open < 0 || !spec.endsWith(")")) {
            return new String[] { spec.trim(), "", "" };
        }
        String name = spec.substring(0, open).trim();
        String[] args = spec.substring(open + 1, spec.length() - 1).split(",");
        if (args.length == 1 && !hasLengthOnly(getTypeCode(name))) {
            return new String[] { name, args[0].trim(), "" };
        }
        return new String[] { name, args[0].trim(), args[args.length - 1].trim() };
    }
}
