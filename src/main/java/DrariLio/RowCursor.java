package DrariLio;

/**
 * The rows of one table of a query, read one at a time: next resets it (for a new row of its source), advance
 * moves to the next row, getValue reads a column of the current row by name.
 */
interface RowCursor {

	void next(boolean isReset) throws Exception;

	boolean advance() throws Exception;

	/**
	 * Whether the cursor gives rows of its own rather than rows that hang off a row of its source.
	 */
	boolean definesRows() throws Exception;

	String getValue(String name);

	ColumnMeta getColumn(ExprClause clause);

	boolean isTable(TableMeta table);
}
