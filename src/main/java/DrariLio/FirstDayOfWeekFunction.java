/*
 * FDWEEK moves a date, or now, back by its day-of-week value, optionally shifts it by whole weeks
 * from the second argument, and returns it without a time part.
 */
package DrariLio;

import java.sql.Types;

public class FirstDayOfWeekFunction extends AbstractFunction {

	public FirstDayOfWeekFunction() {
		super("FDWEEK", Types.DATE, 1, 2);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		checkParameters(args);
		ParsedTime date = toDate(context, args[0], ParsedTime.now());
		date.addDays(-date.getDayOfWeek());
		if (args.length >= 2) {
			date.addDays(7 * converter.toInt(args[1], 0));
		}
		return new ParsedTime(date.getYear(), date.getMonth(), date.getDay());
	}

}
