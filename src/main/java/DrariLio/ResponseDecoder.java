package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rows of a response, each value as its column's type, and closes it.
 */
class ResponseDecoder {

	private final Request response;

	ResponseDecoder(Request response) {
		this.response = response;
	}

	public Request decode(RequestSession session) throws Exception {
		ColumnMeta[] columns = response.getColumns();
		ListResultSet rows = new ListResultSet(columns, new TypeConverter());
		try {
			while (response.next()) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++)
					row[i] = response.getValue(i, columns[i].getType());
				rows.addRow(row);
			}
		} finally {
			response.close();
		}
		return rows;
	}
}
