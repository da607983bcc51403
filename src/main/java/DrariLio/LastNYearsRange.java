/*
 * Covers midnight January 1 of the year N years back up to midnight January 1 of the current year,
 * with N read from the inherited years field.
 */
package DrariLio;

/**
 * A date range based on the last <i>N</i> years.
 */
class LastNYearsRange extends DateRange {

	public LastNYearsRange(SchemaProvider schemaProvider) {
		super(schemaProvider);
	}

	@Override
	public String getName() {
		return "LAST_N_YEARS";
	}

	@Override
	public TypedValue getStart() {
		ParsedTime pt = new ParsedTime();
		pt.addYears(-1 * this.years);
		// Only the shifted year is kept, so years = 3 in year Y starts at January 1 of Y-3.
		pt = new ParsedTime(pt.getYear(), 1, 1, 0, 0, 0);
		return new TypedValue(DataType.DATETIME, schemaProvider.getSession().convert(pt));
	}

	@Override
	public TypedValue getEnd() {
		ParsedTime pt = new ParsedTime();
		pt = new ParsedTime(pt.getYear(), 1, 1, 0, 0, 0);
		return new TypedValue(DataType.DATETIME, schemaProvider.getSession().convert(pt));
	}
}
