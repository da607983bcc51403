/*
 * LAST_MONTH takes no arguments and returns today's date, with the time dropped, moved back one
 * month.
 */
package DrariLio;

import java.sql.Types;

public class LastMonthFunction extends AbstractFunction {

	public LastMonthFunction() {
		super("LAST_MONTH", Types.TIMESTAMP, 0, 0);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		checkParameters(args);
		ParsedTime now = ParsedTime.now();
		ParsedTime date = new ParsedTime(now.getYear(), now.getMonth(), now.getDay());
		date.addMonths(-1);
		return date;
	}

}
