package DrariLio;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Hashtable;

import rssbus.apachehbaseops.HBaseProtoBuf;

public class HBaseCellSetReader extends HBaseOperationBase implements RequestType {

	protected DriverConnection session;
	protected Hashtable<String, String> columnEncodings;
	protected int totalRows;
	protected String tableUrl;
	protected boolean includeUrl;
	protected Hashtable usedNames = new Hashtable();
	protected Hashtable sourceToOutputNames = new Hashtable();
	protected Hashtable columnDataTypes = new Hashtable();

	@Override
	public String getDescription() {
		return "";
	}

	private static final int MODE_NONE = 0, MODE_SCAN = 1;

	@Override
	public void execute(RequestHandle request) throws JsonException {

		init(request);

		boolean parseResponse = StringUtils.toBoolean(request.getInput("ParseResponse"), true);
		String responseJSON = StringUtils.defaultIfEmpty(request.getInput("ResponseJSON"), "");
		int pagesize = StringUtils.toInt(request.getInput("pagesize"), 10000);
		int mode = MODE_NONE;
		if (StringUtils.equalsIgnoreCase(request.getInput("operation"), "scan")) {
			mode = MODE_SCAN;
		}
		int pushCount = StringUtils.toInt(request.getInput("pushCount"), 0);
		int scannerLimit = StringUtils.toInt(request.getInput("scannerLimit"), 0);

		// Map the schema source fields to their encodings and output names
		columnEncodings = new Hashtable<String, String>();
		for (int i = 0; i < context.getCount("SchemaColumnName"); i++) {
			String colName = context.getInputAt("SchemaColumnName", i);
			if (!colName.toLowerCase().equals(rowKeyColumn)) {
				String colSourceName = context.getInputAt("SchemaColumnSourceField", i);
				columnEncodings.put(colSourceName, context.getInputAt("SchemaEncoding", i));
				sourceToOutputNames.put(colSourceName, colName);
			}
		}

		// Check to see if scanner should be used
		includeUrl = true;
		tableUrl = StringUtils.defaultIfEmpty(request.getInput("url"), "");
		if (StringUtils.isEmpty(tableUrl)) {
			if (StringUtils.equalsIgnoreCase(request.getInput("operation"), "scan") || StringUtils.isEmpty(request.getInput("row_key"))) {
				tableUrl = buildScannerUrl(request);
			} else {
				InputValidator.require("TableName", request);
				tableUrl = HBaseOperationBase.getBaseUrl(request.getConnection()) + StringUtils.urlEncode(request.getInput("tablename")) + "/"
						+ StringUtils.urlEncode(request.getInput("row_key"));
				if (!StringUtils.isEmpty(request.getInput("column"))) {
					tableUrl += "/" + request.getInput("column");
				}
				// Check for timestamp
				if (!StringUtils.isEmpty(request.getInput("timestamp"))) {
					tableUrl += "/" + request.getInput("timestamp");
				}
				// The URL is not added to the output rows
				includeUrl = false;
			}
		}

		String url = tableUrl + "?n=" + pagesize;

		HttpRequestSettings webRequest = new HttpRequestSettings(request.getConnection(), httpProvider);
		webRequest.setRaw(true);
		webRequest.setUrl(url);
		webRequest.setAccept("application/x-protobuf");
		webRequest.setReturnBytes(true);

		webConnection = new HttpConnection(webRequest);
		byte[] content = null;

		try {
			WebRequestExecutor wr = new WebRequestExecutor();
			content = wr.execute(webConnection, "get");
		} catch (JsonException je) {
			throw ErrorFactory.wrap(je);
		} finally {
			// Special case, content contained no data
			if (webConnection.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
				try {
					webConnection.closeResponse();
				} catch (Exception e) {

				}
			}
			webConnection.close();
		}

		if (lastError != null) {
			throw lastError;
		}

		// Should we return the response without parsing to CellSet?
		if (!parseResponse) {
			request.setOutput("responsedata", content == null ? responseJSON : StringUtils.encodeBase64(content));
			request.pushRow();
			return;
		}

		// Return rows from the cellset buffer
		try {
			if (content != null) {
				HBaseProtoBuf.CellSet cellSet = HBaseProtoBuf.CellSet.parseFrom(content);
				logResponse(cellSet.toString());

				if (mode == MODE_SCAN) {
					processScanPage(cellSet, pagesize, pushCount, scannerLimit);
				} else {
					processCells(cellSet);
				}
			}
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}

	}

	public void processCells(HBaseProtoBuf.CellSet cellSet) throws JsonException {
		String columnEncoding = StringUtils.defaultIfEmpty(context.getInput("ColumnEncoding"), "None");
		boolean exposeTimestamp = StringUtils.toBoolean(context.getInput("ExposeColumnTimestamp"), false);

		ArrayList<String> tmp = new ArrayList<String>();
		RequestParam out = context.getOutputItem();
		out.setAutoReset(true);
		int rows = cellSet.getRowsCount();

		for (int row = 0; row < rows; row++) {

			out.remove("*");
			out.set(rowKeyColumn, cellSet.getRows(row).getKey().toStringUtf8());

			String lastColumnTitle = "";
			for (int j = 0; j < cellSet.getRows(row).getValuesCount(); j++) {
				String columnTitle = cellSet.getRows(row).getValues(j).getColumn().toStringUtf8();

				if (StringUtils.equalsIgnoreCase(columnEncoding, "None")) {
					// When not supplied via url, determine type of binary and
					// save it for
					// later use
					if (cellSet.getRows(row).getValues(j).getData().isValidUtf8()) {
						if (!columnDataTypes.containsKey(columnTitle)) {
							columnDataTypes.put(columnTitle, "UTF8");
						}
					} else {
						// Not valid utf8 bytes, assume base64
						columnDataTypes.put(columnTitle, "BASE64");
					}
				} else {
					// Set the Data Type to URL param
					columnDataTypes.put(columnTitle, columnEncoding);
				}

				// Skip repeated cells of the same column
				if (!columnTitle.equals(lastColumnTitle)) {
					lastColumnTitle = columnTitle;
				} else {
					continue;
				}

				// Setup the column name
				String pushName = columnTitle;
				String value = "";

				if (sourceToOutputNames.containsKey(columnTitle)) {
					pushName = (String) sourceToOutputNames.get(columnTitle);
				} else {
					// HBase is case sensitive, but most provides are not.
					// Ensure that columns are not generated that only differ by
					// case
					String lowerCol = columnTitle.toLowerCase();
					if (usedNames.containsKey(lowerCol)) {
						// Get the new column name
						int cnt = 0;
						do {
							cnt++;
							lowerCol = columnTitle.toLowerCase() + "_" + cnt;
						} while (usedNames.containsKey(lowerCol));
						// Save the mapping
						sourceToOutputNames.put(columnTitle, columnTitle + "_" + cnt);
						pushName = columnTitle + "_" + cnt;
					} else {
						sourceToOutputNames.put(columnTitle, columnTitle);
					}
					usedNames.put(lowerCol, "");

				}

				// Get the column value, which might be base64 encoded
				if (StringUtils.defaultIfEmpty(columnEncodings.get(columnTitle), "").toLowerCase().equals("base64")) {
					value = StringUtils.encodeBase64(cellSet.getRows(row).getValues(j).getData().toByteArray());
				} else {
					value = cellSet.getRows(row).getValues(j).getData().toStringUtf8();
				}

				// Write the value
				out.set(pushName.toLowerCase(), value);
				if (exposeTimestamp) {
					String tsName = pushName.toLowerCase() + timestampSuffix;
					long ts = cellSet.getRows(row).getValues(j).getTimestamp();
					out.set(tsName, ts + "");
				}

			}
			if (includeUrl) {
				out.set("url", tableUrl);
			}
			StringUtils.copyAttributes(out, context.getOutputItem(), false);

			context.pushRow();
		}
	}

	private void processScanPage(HBaseProtoBuf.CellSet cellSet, int pagesize, int pushCount, int limit) throws JsonException {

		RequestParam out = context.getOutputItem();
		out.setAutoReset(true);
		int rows = cellSet.getRowsCount();
		StringBuilder sb = new StringBuilder();

		for (int row = 0; row < rows; row++) {

			int valueCount = cellSet.getRows(row).getValuesCount();
			if (limit > 0 && (row + pagesize * pushCount) > (limit - 1)) {
				break;
			}

			// Process all cells in the row.
			for (int j = 0; j < valueCount; j++) {

				// Extract cell
				String columnName = cellSet.getRows(row).getValues(j).getColumn().toStringUtf8();
				long timestamp = cellSet.getRows(row).getValues(j).getTimestamp();
				String cellValue = "";

				// Get the column value, which might be base64 encoded
				if (StringUtils.defaultIfEmpty(columnEncodings.get(columnName), "").toLowerCase().equals("base64")) {
					cellValue = StringUtils.encodeBase64(cellSet.getRows(row).getValues(j).getData().toByteArray());
				} else {
					cellValue = cellSet.getRows(row).getValues(j).getData().toStringUtf8();
				}

				sb.setLength(0);
				String cellOutput = formatCell(sb, columnName, timestamp, cellValue);
				out.set("ROW", cellSet.getRows(row).getKey().toStringUtf8());
				out.set("COLUMN+CELL", cellOutput);

				// Check to see if this is the last row of this page. If so,
				// push info to get next batch
				if (row == pagesize - 1 && j == valueCount - 1) {
					ScannerPageProvider pageProvider = (ScannerPageProvider) context.getObject("pageprovider");
					if (pageProvider instanceof ScannerPageProvider) {
						pageProvider.setNextPage(tableUrl + "|" + pushCount + "|" + limit);
					}
				}

				context.pushRow();

			}

		}
	}

	/***
	 * Formats column and cell data
	 * 
	 * @param sb
	 *            - SB object to avoid creating a new one each pass
	 */
	private String formatCell(StringBuilder sb, String columnName, long timeStamp, String cellData) {
		sb.append("column=").append(columnName).append(", ").append("timestamp=").append(timeStamp).append(", ").append("value=")
				.append(cellData);
		return sb.toString();
	}

}
