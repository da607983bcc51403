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
        super("DATE", Types.DATE, 1, 1);
    }

    @Override
    public Object a(FunctionContext context, Object[] args) throws Exception
    {
        b(args);

        ParsedTime pt = null;
        if (args[0] instanceof ParsedTime)
        {
            pt = (ParsedTime)args[0];
        }
        else
        {
            try
            {
                pt = b.a(args[0], pt);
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

        ParsedTime pt2 = new ParsedTime(pt.n(),
                pt.q(), pt.r());
        pt2.k(1);
        return pt2;
    }
}
