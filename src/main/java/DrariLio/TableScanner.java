/*
 * Scans an HBase table: execute fixes the letter case of the table name from the table list, adds
 * a row-scan filter, and runs a cell-set read with this object as the row handler.
 */
package DrariLio;

public class TableScanner extends HBaseOperationBase implements RequestType, RowHandler {

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public void execute(RequestHandle request) throws JsonException {
		init(request);

		// use the listed table name when it matches the requested one, ignoring case
		InputValidator.require("TableName", input);
		// Both sides are compared in lowercase; without a match the requested name is kept.
		String actualTableName = input.get("TableName").toLowerCase();
		RequestParam[] tables = engine.list(new TableListReader(), input);
		for (int t = 0; t < tables.length; t++) {
			if (tables[t].get("name").toLowerCase().equals(actualTableName)) {
				input.set("TableName", tables[t].get("name"));
				break;
			}
		}

		// check for row scan limit
		int rowScanLimit = StringUtils.toInt(input.get("RowScanDepth"), 100);
		// RowScanDepth defaults to 100; zero or a negative value adds no filter.
		if (rowScanLimit > 0) {
			ScannerFilter scannerFilter = new ScannerFilter(rowScanLimit);
			input.set("ScannerFilter", scannerFilter.encode());
		}
		engine.run(new CellSetReader(), input, this);
	}

	@Override
	public void handleRow(RequestParam row) throws JsonException {
		// The base catalog and schema names are both set to the source's name.
		engine.getOutput().set("BaseCatalogName", source.getName());
		engine.getOutput().set("BaseSchemaName", source.getName());
		engine.emitOutput();
	}

}
