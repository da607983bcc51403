package DrariLio;

/**
 * The scanner filter that ends a scan after a number of rows (HBase's PageFilter), as the JSON
 * the REST server takes.
 */
class ScannerFilter {

	private final int rows;

	ScannerFilter(int rows) {
		this.rows = rows;
	}

	String encode() {
		return "{\"type\":\"PageFilter\",\"value\":\"" + rows + "\"}";
	}
}
