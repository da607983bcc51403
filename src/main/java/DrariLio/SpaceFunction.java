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

        int count = 0; 
        int current = converter.convert(parameters[0], count);
        String spaces = "";
        while (current > 0) {
        	spaces += ' ';
        	current--;
        }
        return spaces;
    }
}
