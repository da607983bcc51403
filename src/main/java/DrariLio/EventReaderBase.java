package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the change events of a table from an EventConnection into rows: for the i-th event, the row
 * createRow gives for index i, filled by applyEvent and finished by completeRow.
 */
abstract class EventReaderBase {

    private final EventConnection connection;
    private final TableMeta metaData;
    private final SelectStatement select;
    private final RecordList rows = new RecordList();

    protected EventReaderBase(EventConnection connection, TableMeta metaData, SelectStatement select) {
        this.connection = connection;
        this.metaData = metaData;
        this.select = select;
    }

    protected abstract RecordRow createRow(RecordList rows, int index, boolean buildColumnList);

    protected abstract Record applyEvent(RecordRow row, Record event) throws Exception;

    protected abstract Record completeRow(RecordRow row) throws Exception;

    protected TableMeta getMetaData() {
        return metaData;
    }

    /** The columns the rows hold: those the SELECT's list names, or all of the table's for * or no SELECT. */
    protected ColumnMeta[] getColumns() {
        if (select == null) {
            return metaData.getColumns();
        }
        List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
        for (ExprClause item : select.getQuery().getSelectItems()) {
            if (item instanceof AllColumns) {
                return metaData.getColumns();
            }
            if (metaData.getColumn(item.getName()) != null) {
                columns.add(metaData.getColumn(item.getName()));
            }
        }
        return columns.toArray(new ColumnMeta[0]);
    }

    /**
     * Reads up to count events of the table, waiting up to timeoutMillis for each; the rows that hold values.
     */
    public List<Record> read(int count, long timeoutMillis) throws Exception {
        List<Record> result = new ArrayList<Record>();
        for (int i = 0; i < count; i++) {
            Record event = connection.nextEvent(metaData.getName(), timeoutMillis);
            if (event == null) {
                break;
            }
            RecordRow row = createRow(rows, i, i == 0);
            if (rows.size() <= i) {
                rows.add(row);
            }
            Record done = completeRow((RecordRow) applyEvent(row, event));
            if (done != null && !done.isEmpty()) {
                result.add(done);
            }
        }
        return result;
    }
}
