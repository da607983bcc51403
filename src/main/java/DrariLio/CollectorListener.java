package DrariLio;

/**
 * Hands a copy of each row a request outputs to a ResultCollector.
 */
class CollectorListener implements RowHandler {

	private final ResultCollector collector;

	CollectorListener(ResultCollector collector) {
		this.collector = collector;
	}

	@Override
	public void handleRow(RequestParam row) {
		collector.add(row.copy());
	}
}
