/*
 * Implements FROM_DAYS. It turns a day count into a date by adding its distance from the
 * 1582-10-15 count to that date; null input gives null and earlier counts are rejected.
 */
package DrariLio;

import java.sql.Types;

public class FromDaysFunction extends AbstractFunction
{

    /**
     * The number of days from year 0 to 1582-10-15.
     */
    private static int GREGORIAN_START = 578101;


    public FromDaysFunction()
    {
        super("FROM_DAYS", Types.DATE, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] params) throws Exception
    {
        checkParameters(params);

        if(isNull(params[0]))
            return null;

        int days=converter.toInt(params[0],0);
        ParsedTime dt=new ParsedTime(1582,10,15,0,0,0);
        // 578101 maps to 1582-10-15 and 578102 to the day after, and the result is marked as a
        // date-only value.
        if(days>=GREGORIAN_START)
        {
            dt.addDays(days-GREGORIAN_START);
            dt.setKind(ParsedTime.KIND_DATE);
            return dt;
        }
        else
        {
            throw ErrorFactory.create("Function", "The date should not be earlier than 1582-10-15, since the FROM_DAYS function is not reliable for date earlier than 1582-10-15.");
        }
    }

}
