package DrariLio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A table the driver answers itself (sys_querymetrics, sys_lastresultinfo, sys_connection_hierarchy): initialize
 * defines its columns in columnSchemas, fetchRows gives its rows for a query on a connection.
 */
abstract class SystemTable {

    private final String name;
    protected Column[] columnSchemas = new Column[0];
    private ColumnList columns = new ColumnList();

    protected SystemTable(String name) {
        this.name = name;
    }

    /**
     * The system table of that name, ready to read, or null.
     */
    static SystemTable forName(String name) throws Exception {
        SystemTable table = null;
        if ("sys_querymetrics".equalsIgnoreCase(name)) {
            table = new SysQueryMetricsTable();
        } else if ("sys_lastresultinfo".equalsIgnoreCase(name)) {
            table = new LastResultInfoTable();
        } else if ("sys_connection_hierarchy".equalsIgnoreCase(name)) {
            table = new ConnectionHierarchy();
        }
        if (table != null) {
            table.initialize();
        }
        return table;
    }

    String getName() {
        return name;
    }

    /**
     * Takes the columns a subclass put in columnSchemas.
     */
    public void initialize() throws Exception {
        columns = new ColumnList(columnSchemas);
    }

    /**
     * The columns of the table on a connection.
     */
    public ColumnMeta[] getColumns(DriverConnection connection) throws Exception {
        Column[] defined = columns.getItems();
        ColumnMeta[] metas = new ColumnMeta[defined.length];
        for (int i = 0; i < defined.length; i++) {
            metas[i] = new ColumnMeta(defined[i].getIndex(), name, defined[i].getName(), defined[i].getKind(), "string",
                    defined[i].getSize(), null);
        }
        return metas;
    }

    /**
     * The rows of the table for a query: each a RequestParam of column name and value text.
     */
    public abstract List<RequestParam> fetchRows(DriverConnection connection, SqlStatement statement, QueryExpression query,
            QueryParameters parameters) throws Exception;

    protected Column createColumn(int index, String name) {
        return createColumn(index, name, 255);
    }

    protected Column createColumn(int index, String name, int size) {
        return new Column(index, name, size);
    }

    /**
     * The columns of those given that are named, in order; all of them for null.
     */
    protected Column[] selectColumns(Column[] all, String[] names) {
        if (names == null) {
            return all;
        }
        List<Column> selected = new ArrayList<Column>();
        for (String n : names) {
            for (Column c : all) {
                if (c.getName().equalsIgnoreCase(n)) {
                    selected.add(c);
                }
            }
        }
        return selected.toArray(new Column[0]);
    }

    /**
     * Each column's name with its position among the given columns.
     */
    protected HashMap<String, Integer> buildColumnIndex(Column[] columns) {
        HashMap<String, Integer> index = new HashMap<String, Integer>();
        for (int i = 0; i < columns.length; i++) {
            index.put(columns[i].getName(), i);
        }
        return index;
    }

    /**
     * The value a query's WHERE condition gives a column by "column = value", or null.
     */
    protected String getParameterValue(QueryExpression query, String column, QueryParameters parameters) {
        return query == null ? null : valueOf(query.getCondition(), column);
    }

    private static String valueOf(ExprValue condition, String column) {
        if (condition instanceof AndOrCondition && ((AndOrCondition) condition).getOperator() == LogicalOperator.And) {
            String v = valueOf(((AndOrCondition) condition).getLeft(), column);
            return v != null ? v : valueOf(((AndOrCondition) condition).getRight(), column);
        }
        if (condition instanceof ComparisonCondition && ((ComparisonCondition) condition).getOperator() == ComparisonOperator.EQUAL) {
            ComparisonCondition c = (ComparisonCondition) condition;
            for (ExprValue[] sides : new ExprValue[][] { { c.getLeft(), c.getRight() }, { c.getRight(), c.getLeft() } }) {
                if (sides[0] instanceof ColumnClause && column.equalsIgnoreCase(((ColumnClause) sides[0]).getName())
                        && sides[1] instanceof ValueLiteral && sides[1].getLiteralValue() != null && !sides[1].getLiteralValue().isNull()) {
                    return sides[1].getLiteralValue().asString(null);
                }
            }
        }
        return null;
    }
}
