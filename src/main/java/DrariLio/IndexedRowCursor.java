package DrariLio;

import java.util.Hashtable;

/**
 * A row iterator that manages repeated columns detected by assignment to an index.
 */
abstract class IndexedRowCursor implements RowCursor {

	private int rowIndex;
	private int sourceIndex;
	private boolean started;
	private Request source;
	private String lookupKey;
	private boolean pendingNull;
	private ColumnMeta[] filters;
	private boolean exhausted, hasRepeats;

	protected abstract String readValue(String columnName) throws Exception;

	protected abstract boolean[] parseRow(String viewJson, String key);

	protected abstract int getFieldCount();

	protected abstract String getFieldName(int fieldIndex);

	protected abstract String toLookupKey(String tableName);

	protected abstract boolean loadRow(String key, int rowIndex);

	protected abstract void countRepeats(String columnName, Hashtable<String, int[]> repeatCounts);

	protected abstract void resetSource(boolean isReset) throws Exception;

	protected IndexedRowCursor(
			Request input, int sourceIndex, TableMeta table) throws Exception {

		// Keep a reference to the request:
		source = input;
		this.sourceIndex = sourceIndex;

		lookupKey = toLookupKey(TableHelper.describe(table));
		this.table = table;
		this.started = false;
		this.filters = table.getColumns();
	}

	// Maintains a list of repeated column counts.
	// Each time a row is accessed, its counters are incremented.
	// Each time a column is accessed, its columns are resolved against their counters.
	private Hashtable<String, int[]> repeatCounts =
			new Hashtable<String, int[]>();

	// Advances the repeat counters starting at the given index; a counter that rolls over
	// is reset and the next counter is advanced.
	// Returns true if a new row has to be fetched.
	private boolean advanceCounters(int index) {
		if(repeatState == null) {
			rowIndex++; // No counters: advance a row.
			return true;
		}
		else {
			if(index >= repeatState.length) {
				repeatState = null; // All counters have rolled over.
				if(!hasRepeats) {
					exhausted = true; // No further rows to deliver.
					return false;
				}
				else {
					rowIndex++; // Advance to the next row.
					return true;
				}
			}
			else {
				int[] counter = (int[])repeatState[index];
				int limit = counter[1];
				int current = counter[0];
				if(++current > limit) {
					counter[0] = 1;
					return advanceCounters(++index); // Cycle this column and advance to the next column.
				}
				else counter[0] = current;
			}
		}
		return false;
	}

	// Reads and parses the source value for the row set.
	// Returns false if there is no source to read.
	private boolean startRows() throws Exception {

		// No source to read.
		int sourceIndex = this.sourceIndex;
		if(sourceIndex < 0)
			return false;

		// Obtain the source value.
		rowIndex = 0;
		started = true;
		String viewJson = (String)source.getValue(sourceIndex);
		if(StringUtils.isEmpty(viewJson)) {
			pendingNull = true;
			return true;
		}

		// Parse the source value.
		boolean[] repeatResult = parseRow(viewJson, this.lookupKey);
		hasRepeats = repeatResult[0];
		pendingNull = repeatResult[1];
		return true;
	}

	private Object[] repeatState;

	// Initializes the repeat count and repeat state tables for the current row.
	private void buildRepeatState() {

		// Clear the repeat counts.
		repeatCounts.clear();

		// Count the repeats of each filtered column.
		String name = null;
		int columnCount = this.fieldCount();
		for(int index = 0; index < columnCount; index++) {
			name = this.fieldName(index).toLowerCase();
			if(name != null)
				name = name.toLowerCase();

			boolean found = false;
			for(ColumnMeta filter : filters)
				if(found = (StringUtils.equalsIgnoreCase(filter.getName(), name)))
					break;

			if(found)
				addRepeats(name, repeatCounts);
		}

		// Define a root state object.
		repeatState = new Object[repeatCounts.size()];

		int position = 0;
		for(String key : repeatCounts.keySet()) {
			int[] counter =
					repeatCounts.get(key);
			repeatState[position] = counter;
			position++;
		}
	}

	protected String indexedName(String name, int index, boolean isArray) {
		return !isArray ? name : name + "[" + index + "]";
	}

	private boolean nextRow() {
		// Without a new row, report whether values remain.
		if(!(advanceCounters(0))) return !exhausted;

		// Now load the row and build the repeat state.
		try {
			// A row that cannot be loaded is delivered once if a null value is pending.
			if(!(fetchRow())) return pendingNull ? !(pendingNull = false) : false;

			buildRepeatState();
		}
		catch(Exception ex) {
			throw ex;
		}

		return true;
	}

	private int fieldCount() {
		return getFieldCount();
	}

	private String fieldName(int index) {
		return getFieldName(index);
	}

	private String readColumn(String columnName) throws Exception {
		return readValue(columnName);
	}

	private boolean fetchRow() {
		return loadRow(this.lookupKey, this.rowIndex);
	}

	private void addRepeats(String columnName, Hashtable<String, int[]> repeatCounts) {
		countRepeats(columnName, repeatCounts);
	}

	protected String getColumnValue(String name) {
		try {
			String lookupName = name;
			if(name != null)
				name = name.toLowerCase();

			if(repeatCounts.containsKey(name)) {
				int[] counterPair = repeatCounts.get(name);
				if(counterPair[1] > 1) {
					// If the column has a count of greater than one, apply the current index.
					lookupName = indexedName(name, counterPair[0], true);
				}
			}

			return readColumn(lookupName);
		}
		catch(Exception ex) {
			return null;
		}
		finally{
			// Reload the current row:
			fetchRow();
		}
	}

	@Override
	public void next(boolean isReset) throws Exception {

		if(isReset) {
			// If resetting, discard state from the previous run.
			started = false;
			repeatCounts.clear();
			repeatState = null;
		}

		// Clear the exhausted flag and the row index, then reset the source.
		exhausted = false;
		rowIndex = 0;
		resetSource(isReset);
	}

	@Override
	public boolean advance() throws Exception {
		if(this.exhausted)
			return false;

		else if(!started && !(startRows()))
			return false;

		else
			return nextRow();
	}

	@Override
	public boolean definesRows() throws Exception {
		return false;
	}

	@Override
	public String getValue(String name) {
		return getColumnValue(name);
	}

	private TableMeta table;

	@Override
	public ColumnMeta getColumn(ExprClause clause) {
		return table.findColumn(clause);
	}

	@Override
	public boolean isTable(TableMeta obj) {
		return table == obj;
	}
}
