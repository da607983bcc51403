/*
 * Holds the fixed description of one column: the JDBC-style attributes ResultSetMetaData reports,
 * plus a map of named string tags. The full constructor takes every attribute, and the shorter
 * ones fill in defaults for a read-only, nullable column. All attributes are final, so withTags
 * builds a new instance rather than changing an existing one.
 */
package DrariLio;

import java.sql.ResultSetMetaData;
import java.util.Hashtable;
import java.util.List;

/**
 * The description of a column of a source or of a result: name, type and the tags the data source attaches,
 * such as other:Encoding and other:sourcefield.
 */
class ColumnMeta {

    private final int index;
    private final String catalog;
    private final String schema;
    private final String table;
    private final String sourceAlias;
    private final String label;
    private final String name;
    private final int type;
    private final String typeName;
    private final int precision;
    private final int scale;
    private final int displaySize;
    private final int nullability;
    private final boolean autoIncrement;
    private final boolean caseSensitive;
    private final boolean searchable;
    private final boolean signed;
    private final boolean preferred;
    private final boolean readOnly;
    private final boolean writable;
    private final String className;
    /**
     * Maps tag name to value; it is a Hashtable, so neither may be null.
     */
    private final Hashtable<String, String> tags = new Hashtable<String, String>();

    public ColumnMeta(int index, String catalog, String schema, String table, String sourceAlias, String label,
            String name, int type, String typeName, int precision, int scale, int displaySize, int nullability,
            boolean autoIncrement, boolean caseSensitive, boolean searchable, boolean signed, boolean preferred,
            boolean readOnly, boolean writable, String className, List<String> extraTagPairs) {
        this.index = index;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.sourceAlias = sourceAlias;
        this.label = label;
        this.name = name;
        this.type = type;
        this.typeName = typeName;
        this.precision = precision;
        this.scale = scale;
        this.displaySize = displaySize;
        this.nullability = nullability;
        this.autoIncrement = autoIncrement;
        this.caseSensitive = caseSensitive;
        this.searchable = searchable;
        this.signed = signed;
        this.preferred = preferred;
        this.readOnly = readOnly;
        this.writable = writable;
        this.className = className;
        if (extraTagPairs != null) {
            // Reads the list as name, value pairs: ["a","1","b",null,"c"] stores only a=1, because
            // a null value is skipped and the unpaired trailing "c" fails the i + 1 < size test.
            for (int i = 0; i + 1 < extraTagPairs.size(); i += 2) {
                if (extraTagPairs.get(i + 1) != null) {
                    tags.put(extraTagPairs.get(i), extraTagPairs.get(i + 1));
                }
            }
        }
    }

    /**
     * A column of a table with the given SQL type, read-only, nullable.
     */
    public ColumnMeta(int index, String table, String name, int type, String typeName, int precision, List<String> tagPairs) {
        // Label and name both take the column name, and the display size is the precision but at
        // least 1, so precision 0 gives 1. The column gets scale 0 and is not auto-increment,
        // case-sensitive, searchable, unsigned, not preferred, read-only and not writable. Its
        // Java class name comes from SqlTypes for the type.
        this(index, null, null, table, null, name, name, type, typeName, precision, 0, Math.max(precision, 1),
                ResultSetMetaData.columnNullable, false, true, true, false, false, true, false,
                SqlTypes.getClassName(type), tagPairs);
    }

    /**
     * A column known by its name and type name (string, int, long, decimal, bool, date, time, datetime).
     */
    public ColumnMeta(String name, String typeName) {
        // Uses index 0, no table and precision 255, so the display size is 255; the SQL type comes
        // from DriverMetaData.sqlType on the type name.
        this(0, null, name, DriverMetaData.sqlType(typeName), typeName, 255, null);
    }

    /**
     * A copy of a column with more tags.
     */
    public static ColumnMeta withTags(ColumnMeta column, Hashtable<String, String> extra) {
        // Passes no tag list and copies the tags afterwards, the source's first and the extra ones
        // second, so an extra tag replaces a source tag of the same name.
        ColumnMeta copy = new ColumnMeta(column.index, column.catalog, column.schema, column.table, column.sourceAlias,
                column.label, column.name, column.type, column.typeName, column.precision, column.scale,
                column.displaySize, column.nullability, column.autoIncrement, column.caseSensitive, column.searchable,
                column.signed, column.preferred, column.readOnly, column.writable, column.className, null);
        copy.tags.putAll(column.tags);
        copy.tags.putAll(extra);
        return copy;
    }

    public int getIndex() {
        return index;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    /**
     * The alias of the source the column comes from, when a query reads several.
     */
    public String getSourceAlias() {
        return sourceAlias;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    /**
     * The java.sql.Types type.
     */
    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public int getDisplaySize() {
        return displaySize;
    }

    public boolean isNullable() {
        // Only columnNoNulls counts as not nullable; columnNullableUnknown reports true.
        return nullability != ResultSetMetaData.columnNoNulls;
    }

    public int getNullability() {
        // The raw ResultSetMetaData constant, unlike isNullable.
        return nullability;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public boolean isSigned() {
        return signed;
    }

    /**
     * Whether an asterisk over a source that no column is used of projects this column.
     */
    public boolean isPreferred() {
        return preferred;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isWritable() {
        return writable;
    }

    public String getClassName() {
        return className;
    }

    public String getTag(String tag) {
        return tags.get(tag);
    }

    public Iterable<String> getTagNames() {
        // A live view of the tag names, backed by the map.
        return tags.keySet();
    }
}
