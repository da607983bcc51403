/*
 * Turns CSV text into rows for a request handle. The CsvParser made in initParser calls addValue
 * for each field and endRow at each row end, and this class collects the fields into row vectors.
 * Unless a non-empty header map is given, the first row becomes the header map from value to
 * column index and is passed to the row sink in header mode. Data rows are buffered and pushed to
 * the row sink, with a flush after each, whenever maxRows rows build up and again at finish. Call
 * initParser, then feed any number of times, then finish; parse runs all three.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class CsvHandler implements CsvListener {

	private ArrayList<RequestParam> items = null;
	public static int MODE_PLAIN = 0;
	public static int MODE_DECODE = 1;
	public static int MODE_REPLACE = 2;
	private CsvParser parser;
	private String lineSeparator = "\r\n";
	private int valueMode = CsvHandler.MODE_PLAIN;
	/**
	 * Holds a failure caught in endRow, which cannot throw; checkError rethrows it on the next
	 * feed, finish or getItems.
	 */
	private Exception error;

	private Vector<Object> currentRow = new Vector<Object>();

	private Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
	private RequestHandle requestHandle;
	/**
	 * With -1 the buffer size never equals this value, so rows are flushed only at finish.
	 */
	private int maxRows = -1;
	private HashMap headerMap;
	private boolean hasHeaders = false;
	private boolean keepEmptyRows = false;

	public CsvHandler(RequestHandle requestHandle) throws JsonException {
		if (requestHandle == null) {
			throw ErrorFactory
					.create(new ErrorInfo.Builder()
							.message(
									"The context must be specified"
											+ " for CSVHandler to create items.")
							.code(327685).build());
		}
		this.requestHandle = requestHandle;
	}

	public void parse(String csvString) throws JsonException {
		parseWithHeaders(csvString, null);
	}

	public void parseWithHeaders(String csvString, HashMap headerMap)
			throws JsonException {
		initParser(headerMap);
		feed(csvString.toCharArray());
		finish();
	}

	public void initParser(HashMap headerMap) {
		setHeaderMap(headerMap);
		parser = new CsvParser(this);
	}

	public void feed(char[] chars) throws JsonException {
		checkError();
		try {
			parser.feed(chars);
		} catch (Exception ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public void finish() throws JsonException {
		try {
			checkError();
			parser.finish();
			flushRows();
		} catch (Exception ex) {
			throw ErrorFactory.wrap(ex);
		}
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	public void setHeaderMap(HashMap headerMap) {
		this.headerMap = headerMap;
		this.hasHeaders = this.headerMap != null && this.headerMap.size() > 0;
	}

	public void setKeepEmptyRows(boolean keepEmptyRows) {
		this.keepEmptyRows = keepEmptyRows;
	}

	public void setLineSeparator(String lineSeparator) {
		this.lineSeparator = lineSeparator;
	}

	public void setValueMode(int valueMode) {
		this.valueMode = valueMode;
	}

	public ArrayList<RequestParam> getItems() throws JsonException {
		if (items != null && !items.isEmpty()) {
			return items;
		}
		checkError();
		// Each buffered row becomes one enabled parameter that shares the header map; rows already
		// flushed are not included.
		items = new ArrayList<RequestParam>();
		for (int i = 0; i < this.rows.size(); i++) {
			RequestParam item = this.requestHandle.createParam();
			item.setEnabled(true);
			item.setHeaders(this.headerMap);
			item.setValues(this.rows.get(i));
			items.add(item);
		}
		return items;
	}

	private void checkError() throws JsonException {
		if (error != null) {
			throw ErrorFactory.wrap(error);
		}
	}

	private void flushRows() throws JsonException {
		for (int i = 0; i < this.rows.size(); i++) {
			this.requestHandle.getRowSink().add(this.rows.get(i));
			this.requestHandle.flush();
		}
		this.rows = new Vector();
	}

	@Override
	public void addValue(String value) {
		// Until headers are known the value is stored raw, so the header row is never altered.
		if (hasHeaders) {
			if (valueMode == MODE_PLAIN) {
				currentRow.add(value);
			} else if (valueMode == MODE_DECODE) {
				currentRow.add(StringUtils.trim(StringUtils.split(value, lineSeparator)));
			} else if (valueMode == MODE_REPLACE) {
				// With the default separator, "a\r\nb" becomes "a,b".
				currentRow.add(value.replace(lineSeparator, ","));
			}
		} else {
			currentRow.add(value);
		}
	}

	@Override
	public void endRow() {
		try {
			if (!hasHeaders) {
				// A row "id,name" gives {id=0, name=1}; a repeated name keeps its later index.
				headerMap = new HashMap();
				for (int i = 0; i < currentRow.size(); i++) {
					headerMap.put(currentRow.get(i), i);
				}
				this.requestHandle.getRowSink().setHeaderMode(true);
				this.requestHandle.getRowSink().setHeaderMap(this.headerMap);
				hasHeaders = true;
			} else if (currentRow.size() > 0 || keepEmptyRows) {
				rows.add(currentRow);
				if (this.rows.size() == maxRows) {
					flushRows();
				}
			}
			currentRow = new Vector<>();
		} catch (Exception ex) {
			this.error = ex;
		}
	}
}
