package DrariLio;

/**
 * Names a table as its rows are looked up by.
 */
class TableHelper {

	static String describe(TableMeta table) {
		return table.getName();
	}
}
