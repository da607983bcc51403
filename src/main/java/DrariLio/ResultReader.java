package DrariLio;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Reads the rows of a JDBC result by column label. A label the result does not have reads as null (0 for
 * getInt). close() closes the result and the statement a query opened for it.
 */
public class ResultReader {

    private final ResultSet result;
    private final Statement statement;

    public ResultReader(ResultSet result) {
        this(result, null);
    }

    ResultReader(ResultSet result, Statement statement) {
        this.result = result;
        this.statement = statement;
    }

    public boolean next() throws Exception {
        return result.next();
    }

    public String getString(String label) throws Exception {
        int index = indexOf(label);
        return index < 0 ? null : result.getString(index);
    }

    public int getInt(String label) throws Exception {
        int index = indexOf(label);
        return index < 0 ? 0 : result.getInt(index);
    }

    private int indexOf(String label) throws Exception {
        ResultSetMetaData meta = result.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            if (meta.getColumnLabel(i).equalsIgnoreCase(label)) {
                return i;
            }
        }
        return -1;
    }

    public void close() throws Exception {
        result.close();
        if (statement != null) {
            statement.close();
        }
    }
}
