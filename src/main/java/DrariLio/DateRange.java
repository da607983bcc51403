package DrariLio;

/**
 * A date literal of a WHERE condition (TOMORROW, LAST_N_YEARS:n) that stands for a range of time:
 * from its start (included) to its end (not included), as DATETIME values of the session.
 */
abstract class DateRange {

	protected final SchemaProvider schemaProvider;
	/** The n of the literals that take one (LAST_N_YEARS:n). */
	protected int years;

	protected DateRange(SchemaProvider schemaProvider) {
		this.schemaProvider = schemaProvider;
	}

	public abstract String getName();

	public abstract TypedValue getStart();

	public abstract TypedValue getEnd();

	/** The range a literal names (TOMORROW, LAST_N_YEARS with its n), or null when it names none. */
	static DateRange forName(String name, int n, SchemaProvider schemaProvider) {
		DateRange range = null;
		if (name.equalsIgnoreCase("TOMORROW"))
			range = new TomorrowRange(schemaProvider);
		else if (name.equalsIgnoreCase("LAST_N_YEARS"))
			range = new LastNYearsRange(schemaProvider);
		if (range != null)
			range.years = n;
		return range;
	}
}
