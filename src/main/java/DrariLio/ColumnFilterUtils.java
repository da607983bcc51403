package DrariLio;

class ColumnFilterUtils {

    /**
     * Whether the filter names the column (without regard to case); a null filter names none.
     */
    static boolean matches(ColumnMeta column, ColumnFilter filter) {
        if (filter == null) {
            return false;
        }
        for (String name : filter.getColumnNames()) {
            if (name.equalsIgnoreCase(column.getName())) {
                return true;
            }
        }
        return false;
    }
}
