package DrariLio;

/**
 * LISTINDEXES: the indexes of the HBase tables (all, or the one named by table): each table has one,
 * its row key. Outputs TableName, IndexName, ColumnName, IsUnique, IsPrimary, Position.
 */
class ListIndexesOp implements RequestType {

	@Override
	public String getDescription() {
		return "Lists the indexes of the tables.";
	}

	@Override
	public void execute(RequestHandle h) throws JsonException {
		String only = h.getInput("table");
		for (RequestParam table : h.list(new TableListReader(), h.getInputs())) {
			String name = table.get("name");
			if (only != null && !only.equalsIgnoreCase(name))
				continue;
			RequestParam row = h.newRow();
			row.set("TableName", name);
			row.set("IndexName", "PRIMARY");
			row.set("ColumnName", "rowkey");
			row.set("IsUnique", "true");
			row.set("IsPrimary", "true");
			row.set("Position", "1");
			h.pushRow();
		}
	}
}
