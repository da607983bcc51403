package DrariLio;

/**
 * A CSV parser (RFC 4180: comma separated, double-quoted values with "" for a quote, CRLF or LF
 * line ends) fed text in parts. An empty line is a row without values.
 */
class CsvParser {
	private final CsvListener listener;
	private final StringBuilder value = new StringBuilder();
	private boolean quoted;
	private boolean quoteSeen;
	private boolean inValue;
	private boolean pendingCr;
	private int rowValues;

	CsvParser(CsvListener listener) {
		this.listener = listener;
	}

	void feed(char[] chars) {
		for (char c : chars) {
			if (pendingCr) {
				pendingCr = false;
				if (c == '\n') {
					continue;
				}
			}
			if (quoted) {
				if (quoteSeen) {
					quoteSeen = false;
					if (c == '"') {
						value.append('"');
						continue;
					}
					quoted = false;
				} else {
					if (c == '"') {
						quoteSeen = true;
					} else {
						value.append(c);
					}
					continue;
				}
			}
			if (c == ',') {
				endValue();
			} else if (c == '\r' || c == '\n') {
				pendingCr = c == '\r';
				endLine();
			} else if (c == '"' && !inValue) {
				quoted = true;
				inValue = true;
			} else {
				value.append(c);
				inValue = true;
			}
		}
	}

	/** Ends the input: a last row without a line end is passed on. */
	void finish() {
		quoted = false;
		quoteSeen = false;
		if (inValue || rowValues > 0) {
			endLine();
		}
	}

	private void endValue() {
		listener.addValue(value.toString());
		value.setLength(0);
		inValue = false;
		rowValues++;
	}

	private void endLine() {
		if (inValue || rowValues > 0) {
			endValue();
		}
		listener.endRow();
		rowValues = 0;
	}
}
