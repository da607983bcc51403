package DrariLio;

import java.sql.Types;

public class CharFunction extends AbstractFunction
{
    /**
     * Creates new CharFunction
     */
    public CharFunction()
    {
        super("CHAR", Types.VARCHAR, 1, 1);
    }

    /**
     * Apply function
     *
     * @param context    evaluation context
     * @param parameters parameter values
     */
    @Override
    public Object evaluate(EvalContext context, Object[] parameters) throws Exception
    {
        checkParameters( parameters );
        if ( isNull(parameters[0]) ) return null;

        int value = converter.toInt( parameters[0], -1 );
        if ( value<0 || value>255 ) return null;

        return "" + (char)value;
    }
}
