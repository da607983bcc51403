/*
 * Gives typed access to numbered fields of a FieldMessage: 1 and 2 hold long timestamps, 0, 3 and
 * 5 hold flags, and 4 holds a nested filter. The constructor sets id 21, options 192 and field 5
 * to true.
 */
package DrariLio;

class ScanOptions extends TaggedRecord {
	public long getMinTimestamp() {
		return toLong(getField(1), 0L);
	}

	public long getMaxTimestamp() {
		return toLong(getField(2), 0L);
	}

	public boolean getFlag() {
		return toBoolean(getField(3), false);
	}

	/**
	 * Builds a new FilterMessage from field 4 on every call.
	 */
	public FilterMessage getFilter() {
		FilterMessage filter = new FilterMessage();
		filter.readFrom(getField(4));
		return filter;
	}

	public boolean hasMaxTimestamp() {
		return isFieldSet(2);
	}

	public void setEnabled(boolean flag) {
		setField(boolValue(flag), 0);
	}

	public void setMinTimestamp(long timestamp) {
		setField(longValue(timestamp), 1);
	}

	public void setFlag(boolean flag) {
		setField(boolValue(flag), 3);
	}

	public void setFilter(FilterMessage filter) {
		setField(filter, 4);
	}

	public void setIncludeEmpty(boolean flag) {
		setField(boolValue(flag), 5);
	}

	public ScanOptions() {
		setId(idValue(21L));
		setOptions(192);
		setIncludeEmpty(true);
	}

}
