/*
 * LDWEEK: the date of the last day of a given date's week, optionally shifted by whole weeks.
 */
package DrariLio;

import java.sql.Types;

public class LastDayOfWeekFunction extends AbstractFunction
{
    public LastDayOfWeekFunction()
    {
        super("LDWEEK", Types.DATE, 1, 2);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] params) throws Exception
    {
        checkParameters(params);

        ParsedTime dt=toDate(context,params[0],ParsedTime.now());
        int dow=dt.getDayOfWeek();
        // Moves to day index 6 of the week: a day of week of 2 adds 4 days.
        dt.addDays(6-dow);
        if(params.length>=2)
            dt.addDays(converter.toInt(params[1],0)*7);
        // Rebuilt from the year, month and day alone.
        return new ParsedTime(dt.getYear(),dt.getMonth(),dt.getDay());

    }
}
