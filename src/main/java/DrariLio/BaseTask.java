package DrariLio;

import java.sql.Types;

/**
 * An operation on the rows of a table: it selects every row of the table named by the input table
 * through the connection's SQL engine and runs execute on them (the Request).
 */
abstract class BaseTask implements RequestType {

	private RequestHandle handle;

	@Override
	public String getDescription() {
		return "Selects the rows of a table.";
	}

	@Override
	public void execute(RequestHandle h) throws JsonException {
		InputValidator.require("table", h);
		handle = h;
		try {
			Request rows = h.getConnection().getEngine().executeQuery("SELECT * FROM [" + h.getInput("table") + "]", new QueryParameters());
			try {
				execute(rows);
			} finally {
				rows.close();
			}
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
	}

	protected abstract void execute(Request request) throws Exception;

	/** Outputs each row of the request on the handle, a column by its label. */
	protected void handle(Request request) throws Exception {
		ColumnMeta[] columns = request.getColumns();
		while (request.next()) {
			RequestParam row = handle.newRow();
			for (int i = 0; i < columns.length; i++) {
				Object value = request.getValue(i, Types.VARCHAR);
				if (value != null)
					row.set(columns[i].getLabel(), value.toString());
			}
			handle.pushRow();
		}
	}
}
