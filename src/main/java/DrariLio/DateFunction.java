/*
 * Implements the one-argument SQL function DATE, which returns only the year, month and day of its
 * argument as a value of kind KIND_DATE. Arguments that are not already a ParsedTime are
 * converted, and a failed conversion gives null.
 */
package DrariLio;

import java.sql.Types;

/**
 * The date function
 * <BR>
 */

public class DateFunction extends AbstractFunction
{
    public DateFunction()
    {
        // The function name, the DATE result type, and a minimum and maximum of one argument.
        super("DATE", Types.DATE, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception
    {
        checkParameters(args);

        ParsedTime pt = null;
        if (args[0] instanceof ParsedTime)
        {
            pt = (ParsedTime)args[0];
        }
        else
        {
            try
            {
                // Conversion errors are swallowed, so input that can't be read as a date returns
                // null rather than failing the query.
                pt = converter.toDate(args[0], pt);
            }
            catch(Exception ex)
            {
                //ignore
            }
        }

        if (pt == null)
        {
            return null;
        }

        ParsedTime pt2 = new ParsedTime(pt.getYear(),
                pt.getMonth(), pt.getDay());
        pt2.setKind(ParsedTime.KIND_DATE);
        return pt2;
    }
}
