package DrariLio;

class ColumnTypes {

    /** "NAME", "NAME(size)" or "NAME(size,scale)", as far as size and scale are given. */
    static String render(String typeName, String size, String scale) {
        if (StringUtils.isEmpty(size)) {
            return typeName;
        }
        return typeName + "(" + size + (StringUtils.isEmpty(scale) ? "" : "," + scale) + ")";
    }
}
