package DrariLio;

import java.net.HttpURLConnection;

import rssbus.apachehbaseops.HBaseProtoBuf;

/**
 * An implementation of the MultiGet command based on the API.
 *
 */

public class HBaseMultiGetCommand extends HBaseOperationBase implements RequestType {

	/**
	 * Returns null.
	 */
	@Override
	public String getDescription() {
		return null;
	}

	/**
	 * Executes the HBase Multiget command for the RowKeys defined.
	 */
	@Override
	public void execute(RequestHandle handle)
			throws JsonException {
		// Identify the Table and Rowkeys...
		initialize(handle);
		InputValidator.require("TableName", handle);
		int rowcount = handle.getValueCount("rowkey");
		if (rowcount == 0)
			throw ErrorFactory.wrap(
					new ErrorInfo("At least one RowKey is required for multiget."));
		// Construct the resource location specific to HBase's API...
		String resource = buildMultiGetPath(handle, rowcount);
		// Create an HTTP request to this resource using the proto buffer dialect
		// Used by HBase...
		HttpRequestSettings request = new HttpRequestSettings(context.getConnection(), connectionOptions);
		request.setRawResponse(true);
		request.setResource(resource);
		request.setAccept("application/x-protobuf");
		request.setKeepResponse(true);
		HttpConnection response = new HttpConnection(request);
		try {
			// Send the request and grab the response...
			byte[] result = (new WebRequestExecutor()).send(response, "get");
			if (result != null && result.length > 0) {
				// We got something back!  Read the protobuf...
				HBaseProtoBuf.CellSet rows = HBaseProtoBuf.CellSet.parseFrom(result);
				// Note it for diagnostics...
				log(rows.toString());
				// Add it to the outgoing record...
				applyCells(rows);
			}
		} catch (Exception jex) {
			// If we got a 404 for the entity it means no data...
			if (response.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
				return;
			throw ErrorFactory.wrap(jex);
		} finally {
			// Make sure we disconnect...
			response.disconnect();
		}
	}

	/**
	 * Creates the resource representing the multiget command.  This includes all
	 * non-empty keys being selected.
	 */
	private String buildMultiGetPath(
			RequestHandle handle, int rowcount) throws JsonException {
		// Construct the resource location specific to HBase's API...
		StringBuilder url = new StringBuilder();
		url.append(HBaseOperationBase.getBaseUrl(
				handle.getConnection()));
		url.append(StringUtils.urlEncode(
				handle.getValue("TableName")));
		url.append("/multiget?");
		int valuesAppended = 0;
		// And add the keys into the criteria so we do a multiget...
		for (int i = 0; i < rowcount; i++) {
			// Get the key...
			String keyVal = handle.getValueAt("rowkey", i);
			// Skip empty keys...
			if (StringUtils.isEmpty(keyVal))
				continue;
			// We need an ampersand to append the key if there is
			// a value before us...
			if (valuesAppended > 0)
				url.append("&");
			url.append("row=").append(StringUtils.urlEncode(keyVal));
			// Don't forget to increment the count of keys appended...
			valuesAppended++;
		}
		// Make sure we got at least one key...
		if (valuesAppended == 0) {
			throw ErrorFactory.wrap(new ErrorInfo("At least one RowKey is required for multiget."));
		}
		return url.toString();
	}

	/**
	 * Places all of the cells present in this result into the current record
	 * and yields one record per row.
	 */
	private void applyCells(
			HBaseProtoBuf.CellSet cells) throws JsonException {
		// Identify the column encoding...
		String encoding = StringUtils.defaultIfEmpty(context.getValue("ColumnEncoding"), "None");
		boolean addColumnTimestamps = StringUtils.toBoolean(
				context.getValue("ExposeColumnTimestamp"), false);
		// We need a record in which to place the column data...
		RequestParam record = context.getRecord();
		// Record that the row exists...
		record.setExists(true);
		int rowcount = cells.getRowsCount();
		for (int i = 0; i < rowcount; i++) {
			// Each row holds only its own cells...
			record.clear();
			// Insert the wildcard column to indicate existence...
			record.addColumn("*");
			// Add in the rowkey...
			record.put(rowKeyColumn, cells.getRows(i).getKey().toStringUtf8());
			// And for each of the columns in this row...
			for (int ii = 0; ii < cells.getRows(i).getValuesCount(); ii++) {
				String col = cells.getRows(i).getValues(
						ii).getColumn().toStringUtf8();
				// Where the value is defined by the column encoding.
				String val = "";
				if (StringUtils.equalsIgnoreCase(encoding, "None")) {
					// Use the text if the data is valid UTF-8,
					// otherwise encode the bytes...
					com.google.protobuf.ByteString value =
							cells.getRows(i).getValues(ii).getData();
					if (value.isValidUtf8())
						val = value.toStringUtf8();
					else
						val = StringUtils.encodeBase64(value.toByteArray());
				} else if (StringUtils.equalsIgnoreCase(encoding, "UTF8")) {
					val = cells.getRows(i).getValues(ii).getData().toStringUtf8();
				} else if (StringUtils.equalsIgnoreCase(encoding, "BASE64")) {
					val = StringUtils.encodeBase64(cells.getRows(i).getValues(ii).getData().toByteArray());
				}
				// Now write the column data to the record...
				record.put(col, val);
				// And the timestamp if ExposeColumnTimestamp is true...
				if (addColumnTimestamps) {
					String tsColumnName = col + timestampSuffix;
					long ts = cells.getRows(i).getValues(ii).getTimestamp();
					record.put(tsColumnName, ts + "");
				}
			}
			// Yield this row record...
			context.yieldRecord();
		}
	}

}
