package DrariLio;

import java.util.Hashtable;

/**
 * A source of rows in a query: a table, a subquery, a table function or a join of sources.
 * Column uses point at the source they read from.
 */
class ColumnRef {

    private String catalog;
    private String schema;
    private String table;
    private String name;
    private String alias;
    private String sourceInfo;
    private QueryExpression subquery;
    private ColumnRef nested;
    private JoinRef joinRef;
    private JoinLink links;
    private FunctionCall tableFunction;
    private Annotation annotation;
    private PivotSpec pivot;
    private TableOrdering ordering;
    private Hashtable<String, String> properties;
    private boolean qualified;
    private String columnName;
    private int dataType;
    private int position;
    private String sourceTable;
    private ExprValue expression;

    private ColumnRef() {
    }

    public static Builder forTable(String catalog, String schema, String table) {
        Builder b = new Builder();
        b.ref.catalog = catalog;
        b.ref.schema = schema;
        b.ref.table = table;
        b.ref.name = table;
        return b;
    }

    /**
     * A table by its parts, as the data access layer names it (create(...).resolve()).
     */
    public static ColumnRef create(String catalog, String schema, String table) {
        return forTable(catalog, schema, table).build();
    }

    /**
     * The reference as a data access uses it: a table reference stands for itself.
     */
    public ColumnRef resolve() {
        return this;
    }

    public static Builder forQuery(QueryExpression query) {
        Builder b = new Builder();
        b.ref.subquery = query;
        return b;
    }

    public static Builder forAlias(String alias) {
        Builder b = new Builder();
        b.ref.alias = alias;
        b.ref.name = alias;
        return b;
    }

    /**
     * A reference named by a name alone.
     */
    public static Builder named(String name) {
        Builder b = new Builder();
        b.ref.name = name;
        return b;
    }

    /**
     * A copy of the reference to a source.
     */
    public static ColumnRef of(ColumnRef source) {
        return named(source.getName()).alias(source.getAlias()).source(source).build();
    }

    static class Builder {
        private final ColumnRef ref = new ColumnRef();

        /**
         * What the reference reads: the table, subquery, function or join of another reference.
         */
        public Builder source(ColumnRef source) {
            ref.catalog = source.catalog;
            ref.schema = source.schema;
            ref.table = source.table;
            ref.subquery = source.subquery;
            ref.tableFunction = source.tableFunction;
            ref.nested = source.nested;
            return this;
        }

        public Builder name(String name) {
            ref.name = name;
            return this;
        }

        public Builder alias(String alias) {
            ref.alias = alias;
            if (alias != null && alias.length() > 0) {
                ref.name = alias;
            }
            return this;
        }

        public Builder sourceInfo(String sourceInfo) {
            ref.sourceInfo = sourceInfo;
            return this;
        }

        public Builder nested(ColumnRef nested) {
            ref.nested = nested;
            return this;
        }

        public Builder joinRef(JoinRef joinRef) {
            ref.joinRef = joinRef;
            return this;
        }

        public Builder subquery(QueryExpression subquery) {
            ref.subquery = subquery;
            return this;
        }

        public Builder links(JoinLink links) {
            ref.links = links;
            return this;
        }

        public Builder properties(Hashtable<String, String> properties) {
            ref.properties = properties;
            return this;
        }

        public Builder tableFunction(FunctionCall tableFunction) {
            ref.tableFunction = tableFunction;
            return this;
        }

        public Builder annotation(Annotation annotation) {
            ref.annotation = annotation;
            return this;
        }

        public Builder pivot(PivotSpec pivot) {
            ref.pivot = pivot;
            return this;
        }

        public Builder withColumnName(String columnName) {
            ref.columnName = columnName;
            return this;
        }

        public Builder withDataType(int dataType) {
            ref.dataType = dataType;
            return this;
        }

        public Builder withPosition(int position) {
            ref.position = position;
            return this;
        }

        public Builder withSourceTable(String sourceTable) {
            ref.sourceTable = sourceTable;
            return this;
        }

        public Builder withExpression(ExprValue expression) {
            ref.expression = expression;
            return this;
        }

        public ColumnRef build() {
            return ref;
        }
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
     * The name the query knows the source by: its alias, else its table name.
     */
    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    void setAlias(String alias) {
        this.alias = alias;
    }

    void setCorrelationName(String alias) {
        this.alias = alias;
        this.name = alias;
    }

    /**
     * The prefix that qualifies a column of this source, such as "t.", or "".
     */
    public String getQualifier() {
        return StringUtil.isEmpty(name) ? "" : name + ".";
    }

    /**
     * The key under which the uses of this source are grouped.
     */
    public String getGroupKey() {
        return name == null ? "" : name;
    }

    public String getQualifiedName() {
        StringBuilder sb = new StringBuilder();
        if (catalog != null) {
            SelectItemNode.appendIdentifier(sb, catalog).append('.');
        }
        if (schema != null) {
            SelectItemNode.appendIdentifier(sb, schema).append('.');
        }
        return SelectItemNode.appendIdentifier(sb, table).toString();
    }

    public String getSourceInfo() {
        return sourceInfo;
    }

    public boolean isBaseTable() {
        return table != null && subquery == null && tableFunction == null && nested == null;
    }

    // HBase has neither views nor sources of another data source.
    public boolean isView() {
        return false;
    }

    public boolean isRemote() {
        return false;
    }

    /**
     * Whether this is a source of the FROM clause, rather than a qualifier written before a column name.
     */
    public boolean isQualified() {
        return qualified;
    }

    void setQualified(boolean qualified) {
        this.qualified = qualified;
    }

    public boolean isSubquery() {
        return subquery != null;
    }

    public QueryExpression getSubquery() {
        return subquery;
    }

    /**
     * The first source of the join this source stands for.
     */
    public ColumnRef getNested() {
        return nested;
    }

    public boolean isJoin() {
        return nested != null;
    }

    /**
     * The first source of the join this source stands for (getNested).
     */
    public ColumnRef getJoin() {
        return nested;
    }

    /**
     * Whether another source is joined to this one.
     */
    public boolean hasJoinRef() {
        return joinRef != null;
    }

    /**
     * The sources applied to this one, as by CROSS APPLY.
     */
    public CrossTableNode getCrossTables() {
        return links;
    }

    /**
     * The source this reference reads: for a pivot, the source before the pivot; else the reference itself.
     */
    public ColumnRef getSource() {
        if (pivot == null) {
            return this;
        }
        ColumnRef source = named(name).source(this).build();
        source.alias = alias;
        return source;
    }

    /**
     * Shows a visitor this source and the ones joined to it, and the conditions of the joins.
     */
    public void accept(QueryVisitor visitor) throws Exception {
        visitor.collectTable(this);
        for (ColumnRef cr = this; cr.getJoinRef() != null; cr = cr.getJoinRef().getNext()) {
            QueryExpression.visitValue(cr.getJoinRef().getCondition(), visitor);
        }
    }

    /**
     * The join that links this source to the next one.
     */
    public JoinRef getJoinRef() {
        return joinRef;
    }

    void setJoinRef(JoinRef joinRef) {
        this.joinRef = joinRef;
    }

    public boolean isNestedJoin() {
        return joinRef != null && joinRef.getNext() != null && joinRef.getNext().getNested() != null;
    }

    public JoinLink getLinks() {
        return links;
    }

    public boolean isTableFunction() {
        return tableFunction != null;
    }

    public FunctionCall getTableFunction() {
        return tableFunction;
    }

    public Annotation getAnnotation() {
        return annotation;
    }

    public PivotSpec getPivot() {
        return pivot;
    }

    /**
     * Whether this is a pivot over a join of its source (its nested source) with the partitions of the pivot.
     */
    public boolean isPivot() {
        return pivot != null && nested != null;
    }

    public TableOrdering getOrdering() {
        return ordering;
    }

    public Hashtable<String, String> getProperties() {
        return properties;
    }

    /**
     * The column a data access reference names in its table, or null for the table itself.
     */
    public String getColumnName() {
        return columnName;
    }

    public int getDataType() {
        return dataType;
    }

    public int getPosition() {
        return position;
    }

    public String getSourceTable() {
        return sourceTable;
    }

    public ExprValue getExpression() {
        return expression;
    }

    @Override
    public String toString() {
        return table != null ? getQualifiedName() : String.valueOf(name);
    }
}
