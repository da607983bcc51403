package DrariLio;

/**
 * PSEUDOTABLEDELETE: deletes the row of key rowkey from the HBase table named by table. Outputs
 * rowkey and RowsAffected (0 when there is no such row).
 */
class PseudoTableDeleteOp extends PseudoTableInsertOp {

	@Override
	public String getDescription() {
		return "Deletes a row of a table.";
	}

	@Override
	public void execute(RequestHandle h) throws JsonException {
		init(h);
		if (!rowExists(h)) {
			output(h, 0);
			return;
		}
		HttpConnection connection = new HttpConnection(rowRequest(h));
		try {
			new WebRequestExecutor().execute(connection, "delete");
		} finally {
			connection.close();
		}
		output(h, 1);
	}
}
