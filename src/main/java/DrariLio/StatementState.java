package DrariLio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the last query of a connection gave: its columns, its rows and the rows its data source sent to describe
 * the result (rows flagged @isschema) when there were any.
 */
class StatementState {

    private final ColumnMeta[] columns;
    private final List<Object[]> rows;
    private final List<RequestParam> schemaRows;

    StatementState(ColumnMeta[] columns, List<Object[]> rows, List<RequestParam> schemaRows) {
        this.columns = columns;
        this.rows = rows;
        this.schemaRows = schemaRows;
    }

    List<ColumnMeta> getColumns() {
        return new ArrayList<ColumnMeta>(Arrays.asList(columns));
    }

    /**
     * The rows, each a RequestParam of column label and value text.
     */
    List<RequestParam> getRows() {
        List<RequestParam> named = new ArrayList<RequestParam>();
        for (Object[] values : rows) {
            RequestParam row = new RequestParam();
            for (int i = 0; i < columns.length; i++) {
                if (values[i] != null) {
                    row.set(columns[i].getLabel(), values[i].toString());
                }
            }
            named.add(row);
        }
        return named;
    }

    boolean hasSchemaRows() {
        return schemaRows != null && !schemaRows.isEmpty();
    }

    List<RequestParam> getSchemaRows() {
        return schemaRows;
    }
}
