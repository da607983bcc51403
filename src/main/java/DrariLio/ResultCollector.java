package DrariLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the rows a request outputs.
 */
class ResultCollector {

	private final List<RequestParam> results = new ArrayList<RequestParam>();

	void add(RequestParam row) {
		results.add(row);
	}

	List<RequestParam> getResults() {
		return results;
	}
}
