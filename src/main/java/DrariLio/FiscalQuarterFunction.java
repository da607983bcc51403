package DrariLio;

import java.sql.Types;

/**
 * The fiscal quarter function
 * <BR>
 */

public class FiscalQuarterFunction extends AbstractFunction
{
    public FiscalQuarterFunction()
    {
        super("FDQUARTER", Types.DATE, 1, 2);
    }

    @Override
    public Object a(FunctionContext context, Object[] args) throws Exception
    {
        b(args);
        ParsedTime pt = a(context, args[0], ParsedTime.c());

        if (args.length >= 2)
        {
            int quarter = b.b(args[1], 0);
            quarter *= 3;
            pt.f(quarter);
        }

        pt.f(-1 * (pt.q() - 1) % 3);
        return new ParsedTime(pt.n(), pt.q(), 1);
    }
}
