package DrariLio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Collects rows of values for a RequestHandle and pushes them as its output rows on flush: in
 * header mode each value is named by its column's header, else by its column number (from 1).
 */
class RowSink {
	private final RequestHandle handle;
	private final List<Vector<?>> rows = new ArrayList<Vector<?>>();
	private boolean headerMode;
	private Map<?, ?> headerMap;

	RowSink(RequestHandle handle) {
		this.handle = handle;
	}

	void add(Vector<?> row) {
		rows.add(row);
	}

	void setHeaderMode(boolean headerMode) {
		this.headerMode = headerMode;
	}

	/** The headers: name to column index. */
	void setHeaderMap(Map<?, ?> headerMap) {
		this.headerMap = headerMap;
	}

	void flush() throws JsonException {
		for (Vector<?> row : rows) {
			RequestParam out = handle.newRow();
			out.setHeaders(headerMode ? headerMap : null);
			out.setValues(row);
			handle.pushRow();
		}
		rows.clear();
	}
}
