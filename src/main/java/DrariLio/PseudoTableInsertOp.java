package DrariLio;

import java.net.HttpURLConnection;

import com.google.protobuf.ByteString;

import rssbus.apachehbaseops.HBaseProtoBuf;

/**
 * PSEUDOTABLEINSERT: adds the row of key rowkey to the HBase table named by table, with a cell for
 * each input named family:qualifier; the row must not exist yet. Outputs rowkey and RowsAffected.
 */
class PseudoTableInsertOp extends HBaseOperationBase implements RequestType {

	@Override
	public String getDescription() {
		return "Inserts a row into a table.";
	}

	@Override
	public void execute(RequestHandle h) throws JsonException {
		init(h);
		if (rowExists(h))
			throw new JsonException("PseudoTableInsert", "The row '" + h.getInput("rowkey") + "' already exists in table " + h.getInput("table") + ".");
		putCells(h);
		output(h, 1);
	}

	/** Whether the table has the row of the input rowkey (a GET of the row). */
	protected boolean rowExists(RequestHandle h) throws JsonException {
		InputValidator.require("table", h);
		InputValidator.require("rowkey", h);
		HttpConnection connection = new HttpConnection(rowRequest(h));
		try {
			new WebRequestExecutor().execute(connection, "get");
			return true;
		} catch (JsonException e) {
			if (connection.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND)
				return false;
			throw e;
		} finally {
			connection.close();
		}
	}

	/** Writes the cells of the inputs named family:qualifier to the row (a PUT of a CellSet). */
	protected void putCells(RequestHandle h) throws JsonException {
		HBaseProtoBuf.CellSet.Row.Builder row = HBaseProtoBuf.CellSet.Row.newBuilder().setKey(ByteString.copyFromUtf8(h.getInput("rowkey")));
		for (String name : h.getInputs().names())
			if (name.indexOf(':') > 0)
				row.addValues(HBaseProtoBuf.Cell.newBuilder().setColumn(ByteString.copyFromUtf8(name)).setData(ByteString.copyFromUtf8(h.getInput(name))));
		if (row.getValuesCount() == 0)
			throw new JsonException("PseudoTableInsert", "No column value (an input named family:qualifier) is given.");
		HttpRequestSettings settings = rowRequest(h);
		settings.setContentType("application/x-protobuf");
		settings.setBody(HBaseProtoBuf.CellSet.newBuilder().addRows(row).build().toByteArray());
		HttpConnection connection = new HttpConnection(settings);
		try {
			new WebRequestExecutor().execute(connection, "put");
		} finally {
			connection.close();
		}
	}

	/** A request on the row: base URL, table, row key. */
	protected HttpRequestSettings rowRequest(RequestHandle h) {
		HttpRequestSettings settings = new HttpRequestSettings(h.getConnection(), options);
		settings.setBinary(true);
		settings.setAccept("application/x-protobuf");
		settings.setUrl(getBaseUrl(h.getConnection()) + urlEncode(h.getInput("table")) + "/" + urlEncode(h.getInput("rowkey")));
		return settings;
	}

	protected void output(RequestHandle h, int rowsAffected) throws JsonException {
		RequestParam row = h.newRow();
		row.set("rowkey", h.getInput("rowkey"));
		row.set("RowsAffected", String.valueOf(rowsAffected));
		h.pushRow();
	}
}
