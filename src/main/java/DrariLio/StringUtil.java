package DrariLio;

/**
 * Helpers for the names of a SQL statement: comparing them and reporting their conflicts.
 */
class StringUtil {

    /**
     * Compares two names without regard to case; two nulls match.
     */
    public static boolean matches(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return matches(a, b);
    }

    public static boolean namesEqual(String a, String b) {
        return matches(a, b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Whether a column is left out when an asterisk stands for its source's columns.
     */
    public static boolean isExcluded(ColumnMeta column) {
        return "true".equalsIgnoreCase(column.getTag("other:excluded"));
    }

    /**
     * Whether a name stands for more than one column of a source.
     */
    public static boolean isAmbiguous(String name, ColumnRef source, SchemaProvider provider) {
        if (source == null || !source.isBaseTable()) {
            return false;
        }
        try {
            ColumnMeta[] columns = provider.getColumns(source.getCatalog(), source.getSchema(), source.getTable());
            int n = 0;
            for (ColumnMeta column : columns == null ? new ColumnMeta[0] : columns) {
                if (matches(column.getName(), name)) {
                    n++;
                }
            }
            return n > 1;
        } catch (Exception e) {
            return false;
        }
    }

    public static Exception conflictError(ColumnRef source, ExprClause column) {
        return conflictError(source, column, (String) null);
    }

    public static Exception conflictError(ColumnRef source, ExprClause column, ClauseKind clause) {
        return conflictError(source, column, clauseName(clause));
    }

    public static Exception conflictError(ColumnRef source, ExprClause column, String clause) {
        String prefix = source == null ? "" : source.getName();
        return ErrorFactory.create(new ErrorInfo(393217, "Ambiguous column name '" + column.getName() + "' for '"
                + prefix + "'" + (clause == null ? "" : " in " + clause)));
    }

    private static String clauseName(ClauseKind clause) {
        switch (clause) {
            case SelectListItem: return "SELECT list";
            case Where: return "WHERE clause";
            case Grouping: return "GROUP BY clause";
            case Having: return "HAVING clause";
            default: return "ORDER BY clause";
        }
    }
}
