/*
 * Implements SPACE, returning a string of as many spaces as the single argument asks.
 */
package DrariLio;

import java.sql.Types;

public class SpaceFunction extends AbstractFunction
{
    public SpaceFunction()
    {
        super("SPACE", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] parameters) throws Exception
    {
        // Apply parameter counts:
        checkParameters(parameters);
        if (isNull(parameters[0]))
			return null;

        // A count of zero or less leaves the result empty, and 3 yields "   ".
        int current = converter.convert(parameters[0], 0);
        String spaces = "";
        while (current > 0) {
        	spaces += ' ';
        	current--;
        }
        return spaces;
    }
}
