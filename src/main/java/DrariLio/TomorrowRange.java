/*
 * Covers tomorrow, from midnight one day ahead up to midnight two days ahead, each converted by
 * the session into a datetime value.
 */
package DrariLio;

/**
 * A date range for tomorrow.
 */
class TomorrowRange extends DateRange {

	public TomorrowRange(SchemaProvider schemaProvider) {
		super(schemaProvider);
	}

	@Override
	public String getName() {
		return "TOMORROW";
	}

	@Override
	public TypedValue getStart() {
		ParsedTime pt = new ParsedTime();
		pt.addDays(1);
		// Rebuilding from year, month and day drops the time of day, so the start is midnight
		// whatever the current hour.
		pt = new ParsedTime(pt.getYear(), pt.getMonth(), pt.getDay(), 0, 0, 0);
		return new TypedValue(DataType.DATETIME, schemaProvider.getSession().convert(pt));
	}

	@Override
	public TypedValue getEnd() {
		ParsedTime pt = new ParsedTime();
		pt.addDays(2);
		pt = new ParsedTime(pt.getYear(), pt.getMonth(), pt.getDay(), 0, 0, 0);
		return new TypedValue(DataType.DATETIME, schemaProvider.getSession().convert(pt));
	}
}
