package DrariLio;

/**
 * PSEUDOTABLEUPDATE: writes the cells of the inputs named family:qualifier to the existing row of
 * key rowkey of the HBase table named by table. Outputs rowkey and RowsAffected (0 when there is no
 * such row).
 */
class PseudoTableUpdateOp extends PseudoTableInsertOp {

	@Override
	public String getDescription() {
		return "Updates a row of a table.";
	}

	@Override
	public void execute(RequestHandle h) throws JsonException {
		init(h);
		if (!rowExists(h)) {
			output(h, 0);
			return;
		}
		putCells(h);
		output(h, 1);
	}
}
