/*
 * Returns the first day of the quarter that contains a date, optionally moved on by a whole number
 * of quarters.
 */
package DrariLio;

import java.sql.Types;

/**
 * The first day of the quarter function
 * <BR>
 */

public class FirstDayOfQuarterFunction extends AbstractFunction
{
    public FirstDayOfQuarterFunction()
    {
        super("FDQUARTER", Types.DATE, 1, 2);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception
    {
        checkParameters(args);
        ParsedTime pt = toDate(context, args[0], ParsedTime.now());

        if (args.length >= 2)
        {
            int quarter = converter.toInt(args[1], 0);
            // A quarter offset becomes months. For example, 1 adds three months and -2 goes back
            // six.
            quarter *= 3;
            pt.addMonths(quarter);
        }

        // Steps back to the quarter's first month. For example, month 5 gives -4 % 3 = -1, so
        // month 4, and month 12 gives -2, so month 10.
        pt.addMonths(-1 * (pt.getMonth() - 1) % 3);
        return new ParsedTime(pt.getYear(), pt.getMonth(), 1);
    }
}
